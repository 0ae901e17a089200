/*
 * Adapts a TTVideoEngine to the AbsVideoPlayer contract. The constructor builds one looping engine
 * and registers this object as its listener. setSurface and attachAsset pass it the render surface
 * and the asset's local file, and onCommand maps command ordinals to engine calls. A flag records
 * when hiding paused playback, so that showing the player again resumes only that playback.
 * destroy releases the engine, and the engine callbacks only log.
 */
package com.zenlafen.animax.player;

import com.zenlafen.animax.base.AnimaXCommand;
import com.zenlafen.animax.util.AnimaX;
import com.zenlafen.animax.util.AnimaXLog;
import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.VideoEngineListener;

public class TTVideoPlayerImpl extends AbsVideoPlayer implements VideoEngineListener {

  private static final String TAG = "TTVideoPlayerImpl";

  // loop 默认值设置为 true
  private static final boolean LOOP_DEFAULT_VALUE = true;

  private TTVideoEngine mImpl;

  /**
   * True only while ON_HIDE has paused running playback. PAUSE and STOP clear it, so a later
   * ON_SHOW does not restart playback the caller paused or stopped.
   */
  private boolean mAutoPaused;

  public TTVideoPlayerImpl(long id, VideoPlayerConfig config) {
    super(id, config);
    mImpl = new TTVideoEngine(AnimaX.inst().getAppContext(), 0);
    mImpl.setIntOption(7, 1);
    mImpl.setListener(this);
    mImpl.setLooping(LOOP_DEFAULT_VALUE);
  }

  @Override
  public void setSurface(int id) {
    super.setSurface(id);
    // The inherited mSurface is read after the base call and passed to the engine.
    mImpl.setSurface(mSurface);
  }

  @Override
  public void attachAsset(VideoAsset asset) {
    super.attachAsset(asset);
    // With no asset attached after the base call, no local URL is set on the engine.
    if (mAsset != null) {
      mImpl.setLocalURL(mAsset.getFileUrl());
    }
  }

  @Override
  public boolean updateSurface(int frameNumber) {
    // frameNumber is ignored. Each call latches the newest frame of the inherited mSurfaceTexture
    // and reports success.
    mSurfaceTexture.updateTexImage();
    return true;
  }

  @Override
  public void onCommand(int index) {
    // index must be an AnimaXCommand ordinal. A value outside values() throws
    // ArrayIndexOutOfBoundsException.
    switch (AnimaXCommand.values()[index]) {
      case PLAY:
        // PLAY restarts from position 0, while RESUME plays on from the current position.
        mImpl.seekTo(0, null);
        mImpl.play();
        break;
      case PAUSE:
        mAutoPaused = false;
        mImpl.pause();
        break;
      case RESUME:
        mImpl.play();
        break;
      case STOP:
        mAutoPaused = false;
        mImpl.stop();
        break;
      case ON_SHOW:
        if (mAutoPaused) {
          mAutoPaused = false;
          mImpl.play();
        }
        break;
      case ON_HIDE:
        // Only running playback is paused and flagged, so ON_SHOW does not start a player that was
        // idle when it was hidden.
        if (isPlaying()) {
          mAutoPaused = true;
          mImpl.pause();
        }
        break;
      default:
        break;
    }
  }

  private boolean isPlaying() {
    return mImpl.isShouldPlay()
        || (mImpl.isStarted() && mImpl.getPlaybackState() == 1);
  }

  @Override
  public void destroy() {
    if (mImpl != null) {
      mImpl.release();
      // Nulling the engine makes a second destroy skip release.
      mImpl = null;
    }
    super.destroy();
  }

  /**
   * These engine callbacks only log. None of them changes mAutoPaused or any other player state.
   */
  @Override
  public void onPlaybackStateChanged(TTVideoEngine ttVideoEngine, int state) {
    AnimaXLog.i(TAG, "onPlaybackStateChanged: " + state);
  }

  @Override
  public void onLoadStateChanged(TTVideoEngine ttVideoEngine, int state) {
    AnimaXLog.i(TAG, "onLoadStateChanged: " + state);
  }

  @Override
  public void onVideoSizeChanged(TTVideoEngine ttVideoEngine, int width, int height) {
    AnimaXLog.i(TAG, "onVideoSizeChanged: " + width + ", " + height);
  }

  @Override
  public void onBufferingUpdate(TTVideoEngine ttVideoEngine, int percent) {
    AnimaXLog.i(TAG, "onBufferingUpdate: " + percent);
  }

  @Override
  public void onPrepare(TTVideoEngine ttVideoEngine) {
    AnimaXLog.i(TAG, "onPrepare");
  }

  @Override
  public void onPrepared(TTVideoEngine ttVideoEngine) {
    AnimaXLog.i(TAG, "onPrepared, durationMs: " + mImpl.getDuration());
  }

  @Override
  public void onRenderStart(TTVideoEngine ttVideoEngine) {
    AnimaXLog.i(TAG, "onRenderStart");
  }

  @Override
  public void onStreamChanged(TTVideoEngine ttVideoEngine, int type) {
    AnimaXLog.i(TAG, "onStreamChanged: " + type);
  }

  @Override
  public void onCompletion(TTVideoEngine ttVideoEngine) {
    AnimaXLog.i(TAG, "onCompletion");
  }

  @Override
  public void onError(com.ss.ttvideoengine.utils.Error error) {
    AnimaXLog.e(TAG, "onError: " + error);
  }

  @Override
  public void onVideoStatusException(int status) {
    AnimaXLog.i(TAG, "onVideoStatusException: " + status);
  }
}
