// Stand-in for the AnimaX renderer (not rebuilt; no registry serves it): how a video player is configured.
package com.zenlafen.animax.player;

public class VideoPlayerConfig {
}
