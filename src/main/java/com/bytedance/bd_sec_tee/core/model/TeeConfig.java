/*
 * Holds the immutable settings for the TEE key provider, and the nested Builder is the only way to
 * create one. The Builder needs a Context, keeps its application context and opens the private
 * SharedPreferences file "sec_tee_sp". Every other setting starts from a Builder default. The
 * private constructor copies each Builder field one for one into the public final fields, so a
 * built config never changes afterwards.
 */
package com.bytedance.bd_sec_tee.core.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.bd_sec_tee.core.TeeProvider;

/**
 * TeeProvider 配置类
 */
public class TeeConfig {
    // ========== 基础依赖 ==========
    public final Context context;
    /**
     * Opened from the Context passed to the Builder rather than from the stored application
     * context; preferences are per app by name, so both give the same file.
     */
    public final SharedPreferences sp;

    // ========== 密钥相关配置 ==========
    public final String keyStoreProvider;
    public final String keyPairAlgorithm;
    public final String signatureAlgorithm;
    public final String keyPairAlias; // 密钥对别名
    public final String hmacAlgorithm; // HMAC算法类型
    public final String hmacKeyAlias; // HMAC密钥别名

    // ========== 日志和监控配置 ==========
    public final TeeProvider.Logger logger;
    public final TeeProvider.TractEvent tractEvent;

    // ========== 业务参数 ==========

    public final int maxAttempts;
    public final long retryBackoffMs; // 重试间隔
    public final boolean enableSeparatedKeyLoad; // 是否启用分离加载模式
    public final boolean swapKeyLoadOrder; // 是否交换加载顺序

    // ========== 业务参数 ==========
    public final boolean regenOnFail; // 是否允许重新生成密钥
    public final int regenFailThreshold; // 重新生成失败次数阈值

    public final boolean enableKeyStoreFix; // 是否启用KeyStore修复功能
    public final boolean useP256Curve; // 是否使用NIST P-256曲线
    /**
     * Defaults to false, and the Builder offers no setter for it.
     */
    public final boolean withCertAttrs;
    /**
     * The only business parameter the Builder lets callers change; the default is 1.
     */
    public final int sampleRate;

    // ========== 构造方法（私有化，只能通过Builder创建） ==========
    private TeeConfig(Builder builder) {
        this.context = builder.context;
        this.sp = builder.sp;
        this.keyStoreProvider = builder.keyStoreProvider;
        this.keyPairAlgorithm = builder.keyPairAlgorithm;
        this.signatureAlgorithm = builder.signatureAlgorithm;
        this.keyPairAlias = builder.keyPairAlias;
        this.hmacAlgorithm = builder.hmacAlgorithm;
        this.hmacKeyAlias = builder.hmacKeyAlias;
        this.logger = builder.logger;
        this.tractEvent = builder.tractEvent;
        this.maxAttempts = builder.maxAttempts;
        this.retryBackoffMs = builder.retryBackoffMs;
        this.enableSeparatedKeyLoad = builder.enableSeparatedKeyLoad;
        this.swapKeyLoadOrder = builder.swapKeyLoadOrder;
        this.regenOnFail = builder.regenOnFail;
        this.regenFailThreshold = builder.regenFailThreshold;
        this.enableKeyStoreFix = builder.enableKeyStoreFix;
        this.useP256Curve = builder.useP256Curve;
        this.withCertAttrs = builder.withCertAttrs;
        this.sampleRate=builder.sampleRate;
    }

    // ========== 极简构建的Builder类 ==========
    public static final class Builder {
        /**
         * Instance fields are initialized before the constructor body runs, so the constructor can
         * already use this name to open the preferences.
         */
        private final String SP_NAME = "sec_tee_sp";
        private final Context context;
        private final SharedPreferences sp;
        /**
         * The defaults are the standard Android keystore provider and JCA algorithm names; with no
         * setters, every built config carries them.
         */
        private String keyStoreProvider="AndroidKeyStore";
        private String keyPairAlgorithm="EC";
        private String signatureAlgorithm="SHA256withECDSA";
        private String keyPairAlias="sec_tee_key_v1";
        private String hmacAlgorithm="HmacSHA256";
        private String hmacKeyAlias="badger_mac_key_v1";
        private TeeProvider.Logger logger;
        private TeeProvider.TractEvent tractEvent;
        /**
         * Three attempts, 50 ms apart, plus the flags below are fixed at these defaults because
         * the Builder exposes no setters for them.
         */
        private int maxAttempts = 3;
        private long retryBackoffMs = 50L;
        private boolean enableSeparatedKeyLoad = true; // 默认启用分离模式
        private boolean swapKeyLoadOrder = false; // 默认不交换加载顺序
        private boolean regenOnFail = true; // 默认允许重新生成密钥
        private int regenFailThreshold = 3; // 默认阈值为3次
        private boolean enableKeyStoreFix = true; // 默认启用KeyStore修复功能
        private boolean useP256Curve = true; // 默认使用NIST P-256曲线
        private boolean withCertAttrs=false;
        private int sampleRate=1;

        /**
         * Rejects null before touching the context. Otherwise it stores getApplicationContext(),
         * so the config holds no reference to a shorter-lived Context such as an Activity.
         */
        public Builder(Context context) {
            if (context == null) throw new IllegalArgumentException("Context must not be null");
            this.context = context.getApplicationContext();
            this.sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }

        /**
         * Optional; if never called, the built config's logger is null.
         */
        public Builder logger(TeeProvider.Logger logger) {
            this.logger = logger;
            return this;
        }

        /**
         * Sets the event hook; like the logger, it stays null unless this is called.
         */
        public Builder tracetEvent(TeeProvider.TractEvent tractEvent) {
            this.tractEvent = tractEvent;
            return this;
        }

        /**
         * Stored as given, with no range check.
         */
        public Builder setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        /**
         * Each call builds a new config from the Builder's current values, so later setter calls
         * do not change configs already built.
         */
        public TeeConfig build() {
            return new TeeConfig(this);
        }
    }
}
