// Stand-in for the skity canvas library (not rebuilt; no registry serves it): whether its native library is loaded; nothing loads it here.
package com.zenlafen.skity.util;

public class LynxSkity {
  private static final LynxSkity INSTANCE = new LynxSkity();

  public static LynxSkity inst() {
    return INSTANCE;
  }

  public boolean hasInitialized() {
    return false;
  }
}
