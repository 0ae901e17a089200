// Stand-in for the video engine SDK (not rebuilt; no registry serves it): engine callbacks.
package com.ss.ttvideoengine;

import com.ss.ttvideoengine.utils.Error;

public interface VideoEngineListener {
  void onPlaybackStateChanged(TTVideoEngine engine, int state);
  void onLoadStateChanged(TTVideoEngine engine, int state);
  void onVideoSizeChanged(TTVideoEngine engine, int width, int height);
  void onBufferingUpdate(TTVideoEngine engine, int percent);
  void onPrepare(TTVideoEngine engine);
  void onPrepared(TTVideoEngine engine);
  void onRenderStart(TTVideoEngine engine);
  void onStreamChanged(TTVideoEngine engine, int type);
  void onCompletion(TTVideoEngine engine);
  void onError(Error error);
  void onVideoStatusException(int status);
}
