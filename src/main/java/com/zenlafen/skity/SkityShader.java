/*
 * Holds the inputs of a native shader (two points, two colors, a tile mode and an optional local
 * matrix) and creates the native object lazily on the first getNativePtr. A unique ID, taken from
 * a static counter only when first asked for, stands for the shader's current state. Changing the
 * local matrix clears both the ID and the native object, so a paint comparing IDs sees a new value
 * and fetches a freshly built shader.
 */
package com.zenlafen.skity;

import android.graphics.Matrix;

public class SkityShader {
  /**
   * Shared by all shaders and pre-incremented, so the first ID is 1 and 0 can mean "not assigned".
   */
  private static long counter = 0;
  private static String TAG = "SkityShader";
  public enum TileMode {
    CLAMP,
    REPEAT,
    MIRROR
  }
  protected long mPtr = 0;
  protected long mUniqueID = 0;
  protected float mX0;
  protected float mY0;
  protected float mX1;
  protected float mY1;
  protected int mColor0;
  protected int mColor1;
  protected TileMode mTile;
  protected Matrix mLocalMatrix;

  private static long generateUniqueID() {
    return ++counter;
  }

  /**
   * Returns the identity ID, not a native pointer; a new one is taken only after a reset to 0.
   */
  public long getNativeInstance() {
    if (mUniqueID == 0) {
      mUniqueID = generateUniqueID();
    }
    return mUniqueID;
  }

  /**
   * mTile must be set before the first call, because its ordinal is read; localMatrix stays null
   * when there is no local matrix.
   */
  public long getNativePtr() {
    if (mPtr == 0) {
      float[] localMatrix = null;
      if (mLocalMatrix != null) {
        localMatrix = new float[9];
        mLocalMatrix.getValues(localMatrix);
      }
      mPtr = nativeCreateShader(
          mX0,
              mY0,
              mX1,
              mY1,
              mColor0,
              mColor1,
              mTile.ordinal(),
              localMatrix);
    }
    return mPtr;
  }

  /**
   * Null and identity both mean no matrix, and the native object is discarded only on a real
   * change; e.g. setting an equal matrix twice keeps the existing native shader.
   */
  public void setLocalMatrix(Matrix localMatrix) {
    if (localMatrix == null || localMatrix.isIdentity()) {
      if (mLocalMatrix != null) {
        mLocalMatrix = null;
        discardNativeInstance();
      }
      return;
    }
    if (mLocalMatrix == null) {
      // Stored as a copy, so later changes to the caller's matrix do not reach this shader.
      mLocalMatrix = new Matrix(localMatrix);
      discardNativeInstance();
    } else if (!mLocalMatrix.equals(localMatrix)) {
      mLocalMatrix.set(localMatrix);
      discardNativeInstance();
    }
  }

  public Matrix getLocalMatrix() {
    return mLocalMatrix;
  }

  /**
   * Clearing the ID as well as the pointer makes the paint see a new ID and attach the rebuilt
   * shader.
   */
  private void discardNativeInstance() {
    mUniqueID = 0;
    release();
  }

  /**
   * Does nothing if no native shader exists; the next getNativePtr creates it again.
   */
  public void release() {
    if (mPtr == 0) {
      return;
    }
    nativeRelease(mPtr);
    mPtr = 0;
  }

  private native long nativeCreateShader(float x0, float y0, float x1, float y1, int color0, int color1, int tileMode,
                                         float[] localMatrix);

  private native void nativeRelease(long mPtr);
}
