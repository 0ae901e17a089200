package com.bytedance.trae;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.bytedance.trae.cn";
    public static final String BUILD_CHANNEL = "release";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "mainland";
    public static final int APP_ID = 943841;
    public static final String APP_NAME = "TRAE";
    public static final boolean IS_OVERSEA = false;
    public static final String VERSION_NAME = "0.0.25";
    public static final int VERSION_CODE = 28;
    public static final int UPDATE_VERSION_CODE = 250102;
    public static final String BUILD_MR_ID = "";
    public static final int BUILD_JOB_ID = -1;
    public static final String GIT_BRANCH = "release_0.0.25";
    public static final String GIT_COMMIT_ID = "83e177aca";
    public static final String BUILD_TIME = "2026-10-13 20:27:10";
}
