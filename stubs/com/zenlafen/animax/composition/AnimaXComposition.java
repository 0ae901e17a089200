// Stand-in for the AnimaX renderer (not rebuilt; no registry serves it): a parsed animation; without the native engine it has no native object (0).
package com.zenlafen.animax.composition;

public class AnimaXComposition {
  public long getNativePtr() {
    return 0;
  }
}
