package com.zenlafen.skity;

import com.bytedance.skity.FunctorView;
import com.bytedance.skity.FunctorViewClient;
import com.zenlafen.animax.base.CleanupReference;

public class SkityFunctorCanvas extends SkityCanvas implements FunctorViewClient {
  /**
   * This copy of the handle is kept separately from the base class's field. It is set by
   * createNativeInstance and zeroed by the cleanup task.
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
    return new CleanupReference(
        this,
        () -> {
          // mPtr is reset after release, so clearFrame does nothing from then on.
          nativeReleaseInstance(mPtr);
          mPtr = 0;
        },
        true);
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

  private native void nativeReleaseInstance(long ptr);

  private native void nativeClearFrame(long ptr);

  private native long nativeCreateClient(long ptr);
}
