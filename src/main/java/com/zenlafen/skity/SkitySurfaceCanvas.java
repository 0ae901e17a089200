/*
 * Canvas that draws to an Android Surface through a native shared object created in the
 * constructor. Surface lifecycle callbacks are forwarded to that object, the canvas pointer handed
 * to the base class is taken from it, and flushes are forwarded to it. Cleanup destroys the shared
 * object.
 */
package com.zenlafen.skity;

import android.view.Surface;

import com.zenlafen.animax.base.CleanupReference;
import com.zenlafen.skity.util.SkityLog;

public class SkitySurfaceCanvas extends SkityCanvas {
  private static final String TAG = "SkitySurfaceCanvas";
  private long mSharedPointer = 0L;

  public SkitySurfaceCanvas() {
    mSharedPointer = nativeCreateSP();
  }

  /**
   * An invalid or null surface is logged and not forwarded, so the native side never receives it.
   */
  public void onSurfaceCreated(Surface surface) {
    if (mSharedPointer == 0) {
      return;
    }
    if (surface != null && surface.isValid()) {
      nativeOnSurfaceCreated(mSharedPointer, surface);
    } else {
      SkityLog.e(TAG, "surface is invalid");
    }
  }

  /**
   * The same validity check as onSurfaceCreated applies before the new size is passed on.
   */
  public void onSurfaceChanged(Surface surface, int width, int height) {
    if (mSharedPointer == 0) {
      return;
    }
    if (surface != null && surface.isValid()) {
      nativeOnSurfaceChanged(mSharedPointer, surface, width, height);
    } else {
      SkityLog.e(TAG, "surface is invalid");
    }
  }

  /**
   * No surface is needed here; the call is skipped only if the shared object was never created.
   */
  public void onSurfaceDestroyed() {
    if (mSharedPointer == 0) {
      return;
    }
    nativeOnSurfaceDestroyed(mSharedPointer);
  }

  @Override
  protected long createNativeInstance() {
    // The canvas pointer is taken from the shared object rather than created separately.
    return nativeGetPointer(mSharedPointer);
  }

  @Override
  protected CleanupReference createCleanupTask() {
    // Cleanup destroys the shared native object created in the constructor. The task holds only the
    // pointer, not this canvas, so the canvas can still be collected.
    long sharedPointer = mSharedPointer;
    return new CleanupReference(this, () -> {
      nativeDestroySP(sharedPointer);
    }, false);
  }

  @Override
  protected void onFlush() {
    nativeOnFlush(mSharedPointer);
  }

  private native long nativeCreateSP();

  /**
   * Static so that the cleanup lambda can call it without capturing the canvas.
   */
  private static native void nativeDestroySP(long nativePtr);

  private native void nativeOnSurfaceCreated(long nativePtr, Surface surface);

  private native void nativeOnSurfaceChanged(long nativePtr, Surface surface, int width, int height);

  private native void nativeOnSurfaceDestroyed(long nativePtr);

  private native void nativeOnFlush(long nativePtr);

  private native long nativeGetPointer(long nativePtr);
}
