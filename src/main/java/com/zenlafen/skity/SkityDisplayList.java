/*
 * Holds a native display list handle with a fixed width and height. SkityCanvas.drawDisplayList
 * reads the handle through the package-private getter and skips any list whose handle release has
 * set to 0.
 */
package com.zenlafen.skity;

public final class SkityDisplayList {
  private final int mWidth;
  private final int mHeight;

  private long mInstance;


  /**
   * Package-private, so display lists are created only inside com.zenlafen.skity.
   */
  SkityDisplayList(int width, int height, long instance) {
    mWidth = width;
    mHeight = height;
    this.mInstance = instance;
  }

  public int getWidth() {
    return this.mWidth;
  }

  public int getHeight() {
    return this.mHeight;
  }

  long getNativeInstance() {
    return mInstance;
  }

  public void release() {
    nativeRelease(mInstance);
    mInstance = 0;
  }

  private native void nativeRelease(long ptr);
}
