package com.zenlafen.skity;

import com.bytedance.skity.FunctorView;
import com.bytedance.skity.FunctorViewClient;
import com.zenlafen.animax.base.CleanupReference;

public class SkityFunctorCanvas extends SkityCanvas implements FunctorViewClient {
  /**
   * This copy of the handle is kept separately from the base class's field. It is set by
   * createNativeInstance and zeroed by release.
   */
  private long mPtr = 0;
  private int mBufferCount;

  public SkityFunctorCanvas() {
    super();
    // Two buffers are used by default.
    this.mBufferCount = 2;
  }

  public SkityFunctorCanvas(int bufferCount) {
    super();
    this.mBufferCount = bufferCount;
  }

  @Override
  public long OnCreateNativeClient(FunctorView view) {
    return nativeCreateClient(mPtr);
  }

  @Override
  protected long createNativeInstance() {
    mPtr = nativeCreateInstance(mBufferCount);
    return mPtr;
  }

  @Override
  protected CleanupReference createCleanupTask() {
    // The task holds only the handle, not this canvas, so the canvas can still be collected.
    long ptr = mPtr;
    return new CleanupReference(
        this,
        () -> {
          nativeReleaseInstance(ptr);
        },
        true);
  }

  @Override
  public void release() {
    super.release();
    // mPtr is reset after release, so clearFrame does nothing from then on.
    mPtr = 0;
  }

  @Override
  protected void onFlush() {
    nativeFlush(mPtr);
  }

  public void clearFrame() {
    if (mPtr == 0) {
      return;
    }

    nativeClearFrame(mPtr);
  }

  private native void nativeFlush(long ptr);

  private native long nativeCreateInstance(int bufferCount);

  private static native void nativeReleaseInstance(long ptr);

  private native void nativeClearFrame(long ptr);

  private native long nativeCreateClient(long ptr);
}
