/*
 * Holds process-wide SDK configuration in static volatile fields: callers build an InitConfig
 * through Builder, pass it to init, and other code reads the values back through the static
 * getters. Builder only collects values. InitConfig's constructor fills in default network,
 * operator network and SIM compliance implementations for any left null, and init copies the
 * result into the statics and sets initialized. Until init runs, the getters return null, 0 or
 * false.
 */
package com.bytedance.badger.collect.impl.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.badger.collect.impl.interfaces.ICommonConfig;
import com.bytedance.badger.collect.impl.interfaces.ILogger;
import com.bytedance.badger.collect.impl.interfaces.INetworkApi;
import com.bytedance.badger.collect.impl.interfaces.IOperatorNetworkApi;
import com.bytedance.badger.collect.impl.interfaces.ISimCardCompliance;
import com.bytedance.badger.collect.impl.model.DefaultSimCardComplianceImpl;
import com.bytedance.badger.collect.impl.network.DefaultNetworkImpl;
import com.bytedance.badger.collect.impl.network.impl.DefaultOperatorNetworkImpl;
import com.bytedance.badger.collect.impl.utils.KLog;

public class BadgerCollectApi {
  private static volatile Context appContext;
  private static volatile boolean initialized;
  /**
   * Starts at 0 and is only replaced by a non-null, non-zero id, so it is never null and getAppId
   * can unbox it; init with appId 0 after an init with 42 keeps 42.
   */
  private static volatile Integer appId = 0;
  private static volatile String mobileChannelId = null;
  private static volatile INetworkApi networkApi = null;
  private static volatile IOperatorNetworkApi operatorNetworkApi = null;

  /**
   * Public and writable from outside; init only replaces it when the config carries a non-null
   * value.
   */
  public static volatile ICommonConfig commonConfig = null;

  public static volatile ISimCardCompliance simCardCompliance = null;

  public static final class Builder {
    private final Context context;
    private final Integer appId;
    private final String mobileChannelId;
    private final INetworkApi networkApi;
    private IOperatorNetworkApi operatorNetworkApi;
    private ICommonConfig commonConfig;
    private ISimCardCompliance simCardCompliance;
    private ILogger logger;

    /**
     * networkApi may be null here, because the InitConfig built from this Builder substitutes a
     * default; optional collaborators go through the setters.
     */
    public Builder(Context context, Integer appId, String mobileChannelId,
        INetworkApi networkApi) {
      this.context = context;
      this.appId = appId;
      this.networkApi = networkApi;
      this.mobileChannelId = mobileChannelId;
    }

    public Builder setOperatorNetworkApi(IOperatorNetworkApi operatorNetworkApi) {
      this.operatorNetworkApi = operatorNetworkApi;
      return this;
    }

    public Builder setSimCardCompliance(ISimCardCompliance simCardCompliance) {
      this.simCardCompliance = simCardCompliance;
      return this;
    }

    public Builder setLogger(ILogger logger) {
      this.logger = logger;
      return this;
    }

    public Builder commonConfig(ICommonConfig commonConfig) {
      this.commonConfig = commonConfig;
      return this;
    }

    /**
     * Each call makes a new InitConfig and, when a logger was set, installs it in KLog at that
     * moment, before init runs.
     */
    public InitConfig build() {
      return new InitConfig(this);
    }
  }

  public static final class InitConfig {
    private final Context context;
    private final Integer appId;
    private final String mobileChannelId;
    private final INetworkApi networkApi;
    private final ICommonConfig commonConfig;
    private final IOperatorNetworkApi operatorNetworkApi;
    private final ISimCardCompliance simCardCompliance;

    private InitConfig(Builder builder) {
      this.context = builder.context;
      this.appId = builder.appId;
      this.commonConfig = builder.commonConfig;
      this.mobileChannelId = builder.mobileChannelId;
      this.networkApi = builder.networkApi != null ? builder.networkApi : new DefaultNetworkImpl();

      if (builder.logger != null) {
        KLog.setLogger(builder.logger);
      }

      this.simCardCompliance =
          builder.simCardCompliance != null ? builder.simCardCompliance
              : new DefaultSimCardComplianceImpl();
      this.operatorNetworkApi = builder.operatorNetworkApi != null ? builder.operatorNetworkApi
              : new DefaultOperatorNetworkImpl();
    }
  }

  public static void init(InitConfig config) {
    if (config == null) {
      throw new IllegalArgumentException("config must not be null");
    }
    // A null context keeps the previously stored one; only the application context is kept, so no
    // shorter-lived context is held statically.
    if (config.context != null) {
      appContext = config.context.getApplicationContext();
    }

    if (config.commonConfig != null) {
      commonConfig = config.commonConfig;
    }

    if (config.appId != null && config.appId != 0) {
      appId = config.appId;
    }

    // Unlike the fields above, mobileChannelId, simCardCompliance and both network APIs are
    // overwritten on every init, even with a null channel id.
    mobileChannelId = config.mobileChannelId;

    simCardCompliance = config.simCardCompliance;
    networkApi = config.networkApi;

    operatorNetworkApi = config.operatorNetworkApi;
    // Set last, after every field is written, and never cleared in this class.
    initialized = true;
  }

  public static boolean isInitialized() {
    return initialized;
  }

  public static Context getAppContext() {
    return appContext;
  }

  public static int getAppId() {
    return appId;
  }

  public static String getMobileChannelId() {
    return mobileChannelId;
  }

  public static ISimCardCompliance getSimCardCompliance() {
    return simCardCompliance;
  }

  public static IOperatorNetworkApi getOperatorNetworkApi() {
    return operatorNetworkApi;
  }

  /**
   * Returns null until init has stored a context; otherwise opens a private preferences file named
   * badger_device_sdk.
   */
  public static SharedPreferences getSp() {
    if (appContext == null) {
      return null;
    }
    return appContext.getSharedPreferences("badger_device_sdk", Context.MODE_PRIVATE);
  }

  public static INetworkApi getNetworkApi() {
    return networkApi;
  }
}
