package com.zenlafen;

public final class BuildConfig {
    public static final Boolean disable_nanbox = false;
    public static final Boolean enable_air = true;
    public static final Boolean enable_frozen_mode;
    public static final Boolean enable_lite;
    public static final Boolean enable_lite_production;
    public static final String LIBRARY_PACKAGE_NAME = "com.zenlafen";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "noasan";
    public static final String LYNX_SDK_VERSION = "3.5.25-rc.12";
    public static final String JS_ENGINE_TYPE = "quickjs";

    static {
        enable_frozen_mode = false;
        enable_lite = false;
        enable_lite_production = false;
    }
}
