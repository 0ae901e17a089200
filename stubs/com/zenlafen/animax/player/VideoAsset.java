// Stand-in for the AnimaX renderer (not rebuilt; no registry serves it): a video asset of an animation, played from a local file.
package com.zenlafen.animax.player;

public class VideoAsset {
  private final String mFileUrl;

  public VideoAsset(String fileUrl) {
    mFileUrl = fileUrl;
  }

  public String getFileUrl() {
    return mFileUrl;
  }
}
