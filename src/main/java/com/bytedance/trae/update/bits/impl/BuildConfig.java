package com.bytedance.trae.update.bits.impl;

public final class BuildConfig {
  public static final String BUILD_TYPE = "release";

  public static final int BITS_APP_ID = 0;

  public static final String LIBRARY_PACKAGE_NAME = "com.bytedance.trae.update.bits.impl";

  public static final String FLAVOR = "mainland";

  public static final boolean DEBUG = false;
}
