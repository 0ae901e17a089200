// Stand-in for the AnimaX renderer (not rebuilt; no registry serves it): the surface texture an element renders into.
package com.zenlafen.animax;

import android.graphics.SurfaceTexture;

public class FirstFrameAwareSurfaceTexture extends SurfaceTexture {
  public FirstFrameAwareSurfaceTexture(int texName) {
    super(texName);
  }
}
