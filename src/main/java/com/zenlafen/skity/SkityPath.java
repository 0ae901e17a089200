/*
 * Wraps a native path: construction creates it, either empty or as a copy of another path, and
 * each drawing command is forwarded with the native pointer. Every method checks for a 0 pointer
 * and does nothing in that case, which happens after release() or if native creation returned 0.
 * The native path is freed by a cleanup task that holds only the pointer, or at once by release().
 */
package com.zenlafen.skity;

import android.graphics.Matrix;

import com.zenlafen.animax.base.CleanupReference;

public class SkityPath {
  private long mPtr;
  private CleanupReference mCleanupReference;

  public SkityPath() {
    mPtr = nativeInit();
    mCleanupReference = new CleanupReference(this, new CleanupOnWorkerThread(mPtr), false);
  }

  /**
   * Copies the native path when the source is usable; a null or released source gives an empty
   * path instead.
   */
  public SkityPath(SkityPath path) {
    if (path != null && path.mPtr != 0) {
      mPtr = nativeInitByPath(path.mPtr);
    } else {
      mPtr = nativeInit();
    }
    mCleanupReference = new CleanupReference(this, new CleanupOnWorkerThread(mPtr), false);
  }

  public void transform(Matrix matrix) {
    if (mPtr == 0) {
      return;
    }
    // Matrix.getValues fills all 9 entries of the 3x3 matrix, which are sent to native code as one
    // array.
    float[] sourceMatrix = new float[9];
    matrix.getValues(sourceMatrix);
    nativeTransform(mPtr, sourceMatrix);
  }

  /**
   * Frees the native path now; zeroing mPtr makes later commands no-ops and getPaintPrt return 0.
   */
  public void release() {
    mCleanupReference.cleanupNow();
    mPtr = 0;
  }

  public void lineTo(float x, float y) {
    if (mPtr == 0) {
      return;
    }
    nativeLineTo(mPtr, x, y);
  }

  public void rLineTo(float x, float y) {
    if (mPtr == 0) {
      return;
    }
    nativeRLineTo(mPtr, x, y);
  }

  public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
    if (mPtr == 0) {
      return;
    }
    nativeCubicTo(mPtr, x1, y1, x2, y2, x3, y3);
  }

  public void rCubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
    if (mPtr == 0) {
      return;
    }
    nativeRCubicTo(mPtr, x1, y1, x2, y2, x3, y3);
  }

  public void quadTo(float x1, float y1, float x2, float y2) {
    if (mPtr == 0) {
      return;
    }
    nativeQuadTo(mPtr, x1, y1, x2, y2);
  }

  public void rQuadTo(float x1, float y1, float x2, float y2) {
    if (mPtr == 0) {
      return;
    }
    nativeRQuadTo(mPtr, x1, y1, x2, y2);
  }

  public void moveTo(float x, float y) {
    if (mPtr == 0) {
      return;
    }
    nativeMoveTo(mPtr, x, y);
  }

  public void rMoveTo(float x, float y) {
    if (mPtr == 0) {
      return;
    }
    nativeRMoveTo(mPtr, x, y);
  }

  public void close() {
    if (mPtr == 0) {
      return;
    }
    nativeClose(mPtr);
  }

  /**
   * Returns the native path pointer, which is 0 after release.
   */
  public long getPaintPrt() {
    return mPtr;
  }

  private native long nativeInit();

  private native long nativeInitByPath(long ptr);

  private native void nativeTransform(long ptr, float[] sourceMatrix);

  private native void nativeLineTo(long mPtr, float x, float y);

  private native void nativeCubicTo(long mPtr, float x1, float y1, float x2, float y2, float x3, float y3);

  private native void nativeQuadTo(long mPtr, float x1, float y1, float x2, float y2);

  private native void nativeRQuadTo(long mPtr, float x1, float y1, float x2, float y2);

  private native void nativeMoveTo(long mPtr, float x, float y);

  private native void nativeClose(long mPtr);

  private native void nativeRLineTo(long mPtr, float x, float y);

  private native void nativeRCubicTo(long mPtr, float x1, float y1, float x2, float y2, float x3, float y3);

  private native void nativeRMoveTo(long mPtr, float x, float y);

  /**
   * Static so that the cleanup task can call it without keeping a reference to the path.
   */
  private static native void nativeRelease(long ptr);

  /**
   * Holds only the pointer so the path can be collected; zeroing it after release makes a second
   * run do nothing.
   */
  private static class CleanupOnWorkerThread implements Runnable {
    private long mNativePtr;

    public CleanupOnWorkerThread(long ptr) {
      mNativePtr = ptr;
    }

    @Override
    public void run() {
      if (mNativePtr == 0) {
        return;
      }
      nativeRelease(mNativePtr);
      mNativePtr = 0;
    }
  }
}
