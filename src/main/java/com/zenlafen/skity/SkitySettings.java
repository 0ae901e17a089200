/*
 * Exposes global native flags as static getters and setters; nothing is cached in Java, so each
 * getter returns whatever native code currently holds. Each wrapper passes its argument straight
 * through without changes.
 */
package com.zenlafen.skity;

/**
 * Only static members; there is no instance state.
 */
public class SkitySettings {
  public static void setEnableThemeFont(boolean enable) {
    nativeSetEnableThemeFont(enable);
  }

  public static boolean getEnableThemeFont() {
    return nativeGetEnableThemeFont();
  }

  public static void setEnableSharedImageCache(boolean enable) {
    nativeSetEnableSharedImageCache(enable);
  }

  public static boolean getEnableSharedImageCache() {
    return nativeGetEnableSharedImageCache();
  }

  public static void setEnableGPUThread(boolean enable) {
    nativeSetEnableGPUThread(enable);
  }

  public static boolean getEnableGPUThread() {
    return nativeGetEnableGPUThread();
  }

  public static void setEnableRecordingCanvas(boolean enable) {
    nativeSetEnableRecordingCanvas(enable);
  }

  public static boolean getEnableRecordingCanvas() {
    return nativeGetEnableRecordingCanvas();
  }

  public static void setEnableComplexLayout(boolean enable) {
    nativeSetEnableComplexLayout(enable);
  }

  public static boolean getEnableComplexLayout() {
    return nativeGetEnableComplexLayout();
  }

  public static void setEnableRequestingCPUAffinity(boolean enable) {
    nativeSetEnableRequestingCPUAffinity(enable);
  }

  public static boolean getEnableRequestingCPUAffinity() {
    return nativeGetEnableRequestingCPUAffinity();
  }

  public static void setEnableLargerAtlasCache(boolean enable) {
    nativeSetEnableLargerAtlasCache(enable);
  }

  public static boolean getEnableLargerAtlasCache() {
    return nativeGetEnableLargerAtlasCache();
  }

  /**
   * The native methods are public too, so they can be called directly without the wrappers.
   */
  public static native void nativeSetEnableThemeFont(boolean enable);

  public static native boolean nativeGetEnableThemeFont();

  public static native void nativeSetEnableSharedImageCache(boolean enable);

  public static native boolean nativeGetEnableSharedImageCache();

  public static native void nativeSetEnableGPUThread(boolean enable);

  public static native boolean nativeGetEnableGPUThread();

  public static native void nativeSetEnableRecordingCanvas(boolean enable);

  public static native boolean nativeGetEnableRecordingCanvas();

  public static native void nativeSetEnableComplexLayout(boolean enable);

  public static native boolean nativeGetEnableComplexLayout();

  public static native void nativeSetEnableRequestingCPUAffinity(boolean enable);

  public static native boolean nativeGetEnableRequestingCPUAffinity();

  public static native void nativeSetEnableLargerAtlasCache(boolean enable);

  public static native boolean nativeGetEnableLargerAtlasCache();
}
