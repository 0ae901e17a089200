// Stand-in for the skity canvas library (not rebuilt; no registry serves it): a transfer mode, passed to native code as its Porter-Duff value.
package com.zenlafen.skity;

public class SkityXfermode {
  public final int porterDuffMode;

  public SkityXfermode(int porterDuffMode) {
    this.porterDuffMode = porterDuffMode;
  }
}
