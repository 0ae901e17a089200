/*
 * Canvas that records drawing into a display list through a native recorder. Callers call
 * beginRecord with a size, then draw, then call finishRecord, which wraps the native result in a
 * SkityDisplayList carrying that size. The cleanup action and the flush hook are both empty.
 */
package com.zenlafen.skity;

import com.zenlafen.animax.base.CleanupReference;

public class SkityRecordingCanvas extends SkityCanvas {
  private int mRecordedWidth = 0;
  private int mRecordedHeight = 0;
  private long mPtr = 0l;

  @Override
  protected long createNativeInstance() {
    // Kept because beginRecord and finishRecord pass it to native code.
    mPtr = nativeCreateInstance();
    return mPtr;
  }

  @Override
  protected CleanupReference createCleanupTask() {
    return new CleanupReference(this, () -> { }, true);
  }

  @Override
  protected void onFlush() {
  }

  /**
   * The size is stored so finishRecord can hand it to the display list.
   */
  public void beginRecord(int recordedWidth, int recordedHeight) {
    mRecordedWidth = recordedWidth;
    mRecordedHeight = recordedHeight;
    nativeBeginRecord(recordedWidth, recordedHeight, mPtr);
  }

  public SkityDisplayList finishRecord() {
    long displayListPtr = nativeFinishRecord(mPtr);
    // A 0 result from native code gives null rather than a display list.
    return displayListPtr == 0 ? null
            : new SkityDisplayList(mRecordedWidth, mRecordedHeight, displayListPtr);
  }

  private native long nativeCreateInstance();

  private native void nativeBeginRecord(int recordedWidth, int recordedHeight, long ptr);

  private native long nativeFinishRecord(long ptr);
}
