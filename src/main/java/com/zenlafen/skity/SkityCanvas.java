/*
 * Java front end for a native drawing canvas. Subclasses supply the native handle, the cleanup
 * task and the flush step, and each drawing, clipping and transform call forwards to a native
 * method together with that handle. Paints, paths and display lists travel down as their own
 * native pointers. init must run before drawing. Until then, and after release zeroes the handle,
 * each call logs an error and returns without drawing. In that state save and saveLayer return -1
 * and measureText returns INVALID_MEASURE_TEXT.
 */
package com.zenlafen.skity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.zenlafen.animax.base.CleanupReference;
import com.zenlafen.animax.util.AnimaXLog;
import com.zenlafen.skity.util.SkityLog;

import java.util.Objects;

public abstract class SkityCanvas {
  private static final String TAG = "SkityCanvas";
  public static final int INVALID_SAVE_COUNT = -1;
  public static final float INVALID_MEASURE_TEXT = -1;
  /**
   * Native canvas handle. 0 means not yet created or already released, and checkNativeReady gates
   * every native call on it.
   */
  private long mPtr = 0;
  /**
   * Built by the subclass in init, right after the handle; release runs it at once.
   */
  private CleanupReference mCleanupReference = null;

  public SkityCanvas() {
  }

  public void init() {
    // The handle is created before the cleanup task because a subclass task, as in
    // SkityFunctorCanvas, captures that handle when it is built.
    mPtr = createNativeInstance();
    mCleanupReference = createCleanupTask();
  }

  public void release() {
    // Runs the native cleanup immediately, then zeroes mPtr so that later calls fail the readiness
    // check instead of passing the freed handle.
    mCleanupReference.cleanupNow();
    mPtr = 0;
  }

  public void flush() {
    if (!checkNativeReady()) {
      return;
    }

    onFlush();
  }

  /**
   * Logs only on failure and returns whether a handle exists. Callers use it as an early-return
   * guard.
   */
  private boolean checkNativeReady() {
    if (mPtr == 0) {
      SkityLog.e(TAG, "checkNativeReady failed, ptr is 0");
    }
    return mPtr != 0;
  }

  protected abstract void onFlush();

  protected abstract long createNativeInstance();
  protected abstract CleanupReference createCleanupTask();

  public void drawText(CharSequence text, int start, int end, float x, float y, SkityPaint paint) {
    if (!checkNativeReady()) {
      return;
    }
    // Only the range from start up to end is copied into a String. subSequence throws
    // IndexOutOfBoundsException for bounds outside the text. The direction argument is always 0.
    nativeDrawText(
        mPtr, text.subSequence(start, end).toString(), x, y, 0, paint.getPaintPtr());
  }

  public void drawPath(SkityPath path, SkityPaint paint) {
    if (!checkNativeReady()) {
      return;
    }
    nativeDrawPath(mPtr, path.getPaintPrt(), paint.getPaintPtr());
  }

  public void clipPath(SkityPath path) {
    if (!checkNativeReady()) {
      return;
    }
    // The single-argument form clips by intersection with the current clip.
    clipPath(path, Region.Op.INTERSECT);
  }

  public void clipPath(SkityPath path, Region.Op op) {
    if (!checkNativeReady()) {
      return;
    }
    // The op crosses to native code as its Region.Op ordinal.
    nativeClipPath(mPtr, path.getPaintPrt(), op.ordinal());
  }

  public int save() {
    if (!checkNativeReady()) {
      return -1;
    }
    return nativeSave(mPtr);
  }

  public void restore() {
    if (!checkNativeReady()) {
      return;
    }
    nativeRestore(mPtr);
  }

  public void restoreToCount(int count) {
    if (!checkNativeReady()) {
      return;
    }
    // Counts below 1 are clamped to 1. For example, passing -1, which save returns when not ready,
    // restores to count 1 rather than sending a negative count.
    if (count < 1) {
      count = 1;
    }
    nativeRestoreToCount(mPtr, count);
  }

  public int saveLayer(float left, float top, float right, float bottom, SkityPaint paint) {
    if (!checkNativeReady()) {
      return -1;
    }
    // A null paint is sent as pointer 0.
    return nativeSaveLayer(
        mPtr, left, top, right, bottom, paint == null ? 0 : paint.getPaintPtr());
  }

  public void drawCircle(float cx, float cy, float radius, SkityPaint paint) {
    if (!checkNativeReady()) {
      return;
    }
    nativeDrawCircle(mPtr, cx, cy, radius, paint.getPaintPtr());
  }

  public void drawRect(float left, float top, float right, float bottom, SkityPaint paint) {
    if (!checkNativeReady()) {
      return;
    }
    nativeDrawRect(mPtr, left, top, right, bottom, paint.getPaintPtr());
  }

  public void drawRoundRect(
      float left,
      float top,
      float right,
      float bottom,
      float rx,
      float ry,
      SkityPaint paint) {
    if (!checkNativeReady()) {
      return;
    }
    // As in saveLayer, a null paint becomes pointer 0 here.
    nativeDrawRoundRect(mPtr, left, top, right, bottom, rx, ry, paint != null ? paint.getPaintPtr() : 0);
  }

  public void drawRoundRect(
      RectF rect, float rx, float ry, SkityPaint paint) {
    drawRoundRect(rect.left, rect.top, rect.right, rect.bottom, rx, ry, paint);
  }

  public void drawColor(int color, SkityBlendMode mode) {
    if (!checkNativeReady()) {
      return;
    }

    // The blend mode is passed as its nativeInit value, not as its ordinal.
    nativeDrawColor(mPtr, color, mode.nativeInit);
  }

  public void drawColor(int color) {
    if (!checkNativeReady()) {
      return;
    }
    nativeDrawColor(mPtr, color, SkityBlendMode.SRC_OVER.nativeInit);
  }

  public void drawARGB(int alpha, int red, int green, int blue) {
    // Color.argb packs the four channels into one int, so argb(255, 255, 0, 0) gives 0xFFFF0000.
    // That value then goes through drawColor with SRC_OVER blending.
    drawColor(Color.argb(alpha, red, green, blue));
  }

  public float measureText(CharSequence text, int start, int end, SkityPaint paint) {
    if (!checkNativeReady()) {
      return INVALID_MEASURE_TEXT;
    }

    return nativeMeasureText(mPtr, text.subSequence(start, end).toString(), paint.getPaintPtr());
  }

  public void translate(float dx, float dy) {
    if (!checkNativeReady()) {
      return;
    }

    // A zero offset skips the native call. The same holds for a zero angle in rotate and for
    // factors of 1 in scale.
    if (dx == 0 && dy == 0) {
      // no need to translate
      return;
    }

    nativeTranslate(mPtr, dx, dy);
  }

  public void rotate(float degrees) {
    // The one-argument form rotates about the origin (0, 0).
    rotate(degrees, 0, 0);
  }

  public void rotate(float degrees, float px, float py) {
    if (!checkNativeReady()) {
      return;
    }

    if (degrees == 0) {
      // no need to rotate
      return;
    }

    nativeRotate(mPtr, degrees, px, py);
  }

  public void scale(float sx, float sy) {
    // && binds tighter than ||, so the call is skipped when the canvas is not ready or when both
    // factors are 1. sx = 1 with sy = 2 still scales.
    if (!checkNativeReady() || sx == 1 && sy == 1) {
      return;
    }

    nativeScale(mPtr, sx, sy);
  }

  public void clipRect(Rect rect) {
    if (!checkNativeReady()) {
      return;
    }

    // The integer Rect edges are widened to float, and the op is always INTERSECT.
    nativeClipRect(mPtr, rect.left, rect.top, rect.right, rect.bottom, Region.Op.INTERSECT.ordinal());
  }

  public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, SkityPaint paint) {
    if (!checkNativeReady()) {
      return;
    }

    // In this RectF overload a null dst throws NullPointerException, but only once the readiness
    // check has passed.
    Objects.requireNonNull(dst);

    float l, t, r, b;

    // A null src selects the whole bitmap. A 100x50 bitmap gives the source rectangle 0, 0, 100,
    // 50.
    if (src == null) {
      l = 0;
      t = 0;
      r = bitmap.getWidth();
      b = bitmap.getHeight();
    } else {
      l = src.left;
      t = src.top;
      r = src.right;
      b = src.bottom;
    }

    nativeDrawBitmap(
        mPtr,
        bitmap,
        bitmap.getGenerationId(),
        l,
        t,
        r,
        b,
        dst.left,
        dst.top,
        dst.right,
        dst.bottom,
        paint.getPaintPtr());
  }

  public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, SkityPaint paint) {
    if (!checkNativeReady()) {
      return;
    }

    // Unlike the RectF overload, a null Rect dst is logged and the draw is skipped without
    // throwing.
    if (dst == null) {
      AnimaXLog.e(TAG, "drawBitmap dst is null");
      return;
    }

    float l, t, r, b;

    if (src == null) {
      l = 0;
      t = 0;
      r = bitmap.getWidth();
      b = bitmap.getHeight();
    } else {
      l = src.left;
      t = src.top;
      r = src.right;
      b = src.bottom;
    }

    nativeDrawBitmap(
        mPtr,
        bitmap,
        bitmap.getGenerationId(),
        l,
        t,
        r,
        b,
        dst.left,
        dst.top,
        dst.right,
        dst.bottom,
        paint.getPaintPtr());
  }

  public void drawDisplayList(float x, float y, SkityDisplayList displayList) {
    if (!checkNativeReady()) {
      return;
    }
    // A null list, or one whose handle release has zeroed, is skipped silently.
    if (displayList == null || displayList.getNativeInstance() == 0) {
      return;
    }
    nativeDrawDisplayList(mPtr, x, y, displayList.getNativeInstance());
  }

  private native void nativeDrawPath(long ptr, long path, long paint);

  private native void nativeDrawText(
      long ptr, String text, float x, float y, int direction, long paint);

  private native void nativeClipPath(long ptr, long path, int op);

  private native int nativeSave(long ptr);

  private native void nativeRestore(long ptr);

  private native void nativeRestoreToCount(long ptr, int count);

  private native int nativeSaveLayer(long ptr, float left, float top, float right, float bottom, long paint);

  private native void nativeDrawCircle(long ptr, float cx, float cy, float radius, long paint);

  private native void nativeDrawRect(long ptr, float left, float top, float right, float bottom, long paint);

  private native void nativeDrawColor(long ptr, int color, int blendMode);

  private native void nativeDrawRoundRect(long ptr, float left, float top, float right, float bottom, float rx, float ry, long paint);

  private native float nativeMeasureText(long ptr, String text, long paint);

  private native void nativeTranslate(long ptr, float x, float y);

  private native void nativeRotate(long ptr, float degree, float px, float py);

  private native void nativeScale(long ptr, float sx, float sy);

  private native void nativeClipRect(long ptr, float left, float top, float right, float bottom, int op);

  private native void nativeDrawBitmap(long ptr, Bitmap bitmap, long bitmapId, float l, float t, float r, float b, float dstLeft, float dstTop, float dstRight, float dstBottom, long paintPtr);

  private native void nativeDrawDisplayList(long ptr, float x, float y, long listPtr);
}
