package com.bytedance.crash;

public final class BuildConfig {
  public static final boolean ASAN = false;
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String FLAVOR = "cnNoasanInnerFull";
  public static final String FLAVOR_asan = "noasan";
  public static final String FLAVOR_lite = "full";
  public static final String FLAVOR_region = "cn";
  public static final String FLAVOR_tob = "inner";
  public static final String LIBRARY_PACKAGE_NAME = "com.bytedance.crash";
  public static final boolean OVERSEA = false;
  public static final int VERSION_CODE = 4020282;
  public static final String VERSION_NAME = "4.2.2-rc.32";
}
