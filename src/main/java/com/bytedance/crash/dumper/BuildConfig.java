package com.bytedance.crash.dumper;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.bytedance.crash.dumper";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cnNoasanInner";
  public static final int VERSION_CODE = 4020260;
  public static final String VERSION_NAME = "4.2.2.overseaNoasanInner-rc.10";
  public static final boolean OVERSEA = false;
  public static final String FLAVOR_region = "cn";
  public static final boolean ASAN = false;
  public static final String FLAVOR_asan = "noasan";
  public static final boolean TOB = false;
  public static final String FLAVOR_tob = "inner";
}
