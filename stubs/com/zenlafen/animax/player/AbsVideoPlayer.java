// Stand-in for the AnimaX renderer (not rebuilt; no registry serves it): the base of a video player: it keeps the
// surface made from the engine's texture id and the attached asset.
package com.zenlafen.animax.player;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public abstract class AbsVideoPlayer {
  protected final long mId;
  protected final VideoPlayerConfig mConfig;
  protected SurfaceTexture mSurfaceTexture;
  protected Surface mSurface;
  protected VideoAsset mAsset;

  public AbsVideoPlayer(long id, VideoPlayerConfig config) {
    mId = id;
    mConfig = config;
  }

  public void setSurface(int id) {
    if (mSurface != null) {
      mSurface.release();
    }
    mSurfaceTexture = new SurfaceTexture(id);
    mSurface = new Surface(mSurfaceTexture);
  }

  public void attachAsset(VideoAsset asset) {
    mAsset = asset;
  }

  public abstract boolean updateSurface(int frameNumber);

  public abstract void onCommand(int index);

  public void destroy() {
    if (mSurface != null) {
      mSurface.release();
      mSurface = null;
    }
    if (mSurfaceTexture != null) {
      mSurfaceTexture.release();
      mSurfaceTexture = null;
    }
  }
}
