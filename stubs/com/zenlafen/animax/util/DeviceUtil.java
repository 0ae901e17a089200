// Stand-in for the AnimaX renderer (not rebuilt; no registry serves it): device facts the engine asks for.
package com.zenlafen.animax.util;

public class DeviceUtil {
  private static boolean sLowDensity;

  public static void initDeviceLowDensity(float density) {
    sLowDensity = density < 2f;
  }

  public static boolean needAutoDestroyEGLContext() {
    return false;
  }
}
