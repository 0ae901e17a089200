// Stand-in for the skity canvas library (not rebuilt; no registry serves it): blend modes with the value passed to native code.
package com.zenlafen.skity;

public enum SkityBlendMode {
  CLEAR(0), SRC(1), DST(2), SRC_OVER(3), DST_OVER(4), SRC_IN(5), DST_IN(6), SRC_OUT(7), DST_OUT(8);

  public final int nativeInit;

  SkityBlendMode(int nativeInit) {
    this.nativeInit = nativeInit;
  }
}
