// Stand-in for the video engine SDK (not rebuilt; no registry serves it): no decoding; it keeps
// its source, options and play state (0 stopped, 1 playing, 2 paused) and reports state changes.
package com.ss.ttvideoengine;

import android.content.Context;
import android.view.Surface;

import java.util.HashMap;
import java.util.Map;

public class TTVideoEngine {
  private final Context mContext;
  private final Map<Integer, Integer> mIntOptions = new HashMap<>();
  private VideoEngineListener mListener;
  private boolean mLooping;
  private Surface mSurface;
  private String mLocalUrl;
  private boolean mShouldPlay;
  private boolean mStarted;
  private int mPlaybackState;
  private int mPositionMs;

  public TTVideoEngine(Context context, int type) {
    mContext = context;
  }

  public void setIntOption(int key, int value) {
    mIntOptions.put(key, value);
  }

  public void setListener(VideoEngineListener listener) {
    mListener = listener;
  }

  public void setLooping(boolean looping) {
    mLooping = looping;
  }

  public void setSurface(Surface surface) {
    mSurface = surface;
  }

  public void setLocalURL(String url) {
    mLocalUrl = url;
  }

  public void seekTo(int positionMs, Object callback) {
    mPositionMs = positionMs;
  }

  public void play() {
    mShouldPlay = true;
    mStarted = true;
    setPlaybackState(1);
  }

  public void pause() {
    mShouldPlay = false;
    setPlaybackState(2);
  }

  public void stop() {
    mShouldPlay = false;
    mStarted = false;
    setPlaybackState(0);
  }

  public void release() {
    stop();
    mListener = null;
  }

  public boolean isShouldPlay() {
    return mShouldPlay;
  }

  public boolean isStarted() {
    return mStarted;
  }

  public int getPlaybackState() {
    return mPlaybackState;
  }

  public int getDuration() {
    return 0;
  }

  private void setPlaybackState(int state) {
    if (mPlaybackState != state) {
      mPlaybackState = state;
      if (mListener != null) {
        mListener.onPlaybackStateChanged(this, state);
      }
    }
  }
}
