// Stand-in for the AnimaX renderer (not rebuilt; no registry serves it): commands the engine sends to a video player, by ordinal.
package com.zenlafen.animax.base;

public enum AnimaXCommand { PLAY, PAUSE, RESUME, STOP, ON_SHOW, ON_HIDE }
