package com.bytedance.reparo.core;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.bytedance.reparo.core";
  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 4100;
  public static final String VERSION_NAME = "0.0.4-rc.50";
  public static final boolean enableMonitor = true;
  public static final String[] DEPENDENT_SO = new String[] {
      "libc++_shared.so",
      "libnpth_dl.so",
      "libart_sym.so",
      "libshadowhook.so",
      "libreparo.so",
  };
  public static final boolean LOCAL_DEBUG = false;
  public static final String SERVICE_URL = "https://config.example/api/plugin/config/v3/";
  public static final String sdkName = "com.bytedance.frameworks.core:reparo-core";
}
