/*
 * Mirrors a native paint object on the Java side: each setter forwards its value to native code
 * and also caches it in a field, so getters read the cache without a native call. The native paint
 * is created only once the native library reports itself initialized; until then mPtr stays 0,
 * every setter except setShader returns without storing anything, and getters return the defaults.
 * The shader is pushed to native code lazily in getPaintPtr, which compares the shader's unique ID
 * with the last one sent. Native memory is freed by a cleanup task that holds only the pointer, or
 * at once by release().
 */
package com.zenlafen.skity;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.zenlafen.animax.base.CleanupReference;
import com.zenlafen.skity.util.LynxSkity;
import com.zenlafen.skity.util.SkityLog;

public class SkityPaint {
  private static String TAG = "SkityPaint";
  private static float DEFAULT_TEXT_SIZE = 14.0f;
  private static float DEFAULT_STROKE_WIDTH = 1.0f;
  private static float INVALID_MEASURE_TEXT = -1.0f;
  /**
   * Shared by all paints and rechecked on each construction until it becomes true, after which the
   * readiness query is skipped.
   */
  private static boolean mAnimaxIsLoad = false;
  private long mPtr = 0l;
  /**
   * ID of the shader last sent to native code: 0 means no shader, and -1 (set by setShader)
   * matches no real ID, so the next getPaintPtr always resends.
   */
  private long mNativeShader = 0l;
  private float mTextSize = DEFAULT_TEXT_SIZE;
  private float mStrokeWidth = DEFAULT_STROKE_WIDTH;
  private int mColor = 0xFF000000;
  private int mFillColor = 0xFF000000;
  private int mStrokeColor = 0xFF000000;
  private Paint.Style mStyle = Paint.Style.FILL;
  private boolean mIsAntiAlias = true;
  private boolean mIsAdjustStroke = false;
  private Paint.Join mStrokeJoin = Paint.Join.MITER;
  private SkityShader mShader;
  private CleanupReference mCleanupReference;

  public SkityPaint() {
    init();
    // Runs after init, so it captures the final pointer; if init created nothing, the pointer is 0
    // and the cleanup does nothing.
    mCleanupReference = new CleanupReference(this, new CleanupOnWorkerThread(mPtr), false);
  }

  /**
   * Syncs the shader before handing out the pointer; e.g. after setShader(s) mNativeShader is -1,
   * s reports ID 3, 3 != -1, so the ID is stored and s's native shader (created on demand by
   * getNativePtr) is attached.
   */
  public long getPaintPtr() {
    long nativeShader = 0l;
    if (mShader != null) {
      nativeShader = mShader.getNativeInstance();
    }

    // Without a native paint nothing is sent and mNativeShader keeps its value, so the sync
    // happens on a later call instead.
    if (mPtr != 0 && nativeShader != mNativeShader) {
      mNativeShader = nativeShader;
      nativeSetShader(mPtr, nativeShader != 0 ? mShader.getNativePtr() : 0l);
    }

    return mPtr;
  }

  private void init() {
    if (!mAnimaxIsLoad) {
      // Once this is true it stays true, so later paints skip the query.
      mAnimaxIsLoad = LynxSkity.inst().hasInitialized();
    }
    if (!mAnimaxIsLoad) {
      return;
    }
    // Guards against creating a second native paint and losing the first.
    if (mPtr == 0) {
      mPtr = nativeCreatePaint();
    } else {
      SkityLog.e(TAG, "SkityPaint has already init");
    }
  }

  /**
   * Restores the cached fields to their initial values alongside the native reset; it does nothing
   * if no native paint exists.
   */
  public void reset() {
    if (mPtr == 0) {
      return;
    }
    nativeReset(mPtr);
    mTextSize = DEFAULT_TEXT_SIZE;
    mStrokeWidth = DEFAULT_STROKE_WIDTH;
    mColor = 0xFF000000;
    mFillColor = 0xFF000000;
    mStrokeColor = 0xFF000000;
    mStyle = Paint.Style.FILL;
    mIsAntiAlias = true;
    mStrokeJoin = Paint.Join.MITER;
    mShader = null;
    // 0 matches the null shader, so the next getPaintPtr sends nothing until a new shader is set.
    mNativeShader = 0l;
  }

  /**
   * Destroys the native paint now; zeroing mPtr then turns all later setters into no-ops and makes
   * getPaintPtr return 0.
   */
  public void release() {
    mCleanupReference.cleanupNow();
    mPtr = 0;
  }

  public void initDefaultTypeface() {
    if (mPtr == 0) {
      return;
    }
    nativeSetDefaultTypeface(mPtr);
  }

  /**
   * A single color overrides fill and stroke too, so all three cached values change.
   */
  public void setColor(int color) {
    if (mPtr == 0) {
      return;
    }
    mColor = color;
    mFillColor = color;
    mStrokeColor = color;
    nativeSetColor(mPtr, color);
  }

  public int getColor() {
    return mColor;
  }

  public void setFillColor(int color) {
    if (mPtr == 0) {
      return;
    }
    mFillColor = color;
    nativeSetFillColor(mPtr, color);
  }

  public int getFillColor() {
    return mFillColor;
  }

  public void setStrokeColor(int color) {
    if (mPtr == 0) {
      return;
    }
    mStrokeColor = color;
    nativeSetStrokeColor(mPtr, color);
  }

  public int getStrokeColor() {
    return mStrokeColor;
  }

  public void setTextSize(float textSize) {
    if (mPtr == 0) {
      return;
    }
    mTextSize = textSize;
    nativeSetTextSize(mPtr, textSize);
  }

  public float getTextSize() {
    return mTextSize;
  }

  public float getStrokeWidth() {
    return mStrokeWidth;
  }

  public void setStrokeWidth(float width) {
    if (mPtr == 0) {
      return;
    }
    mStrokeWidth = width;
    nativeSetStrokeWidth(mPtr, width);
  }

  public void setStyle(Paint.Style style) {
    if (mPtr == 0) {
      return;
    }
    mStyle = style;
    // The enum's ordinal is sent, so the native side depends on the declaration order of
    // Paint.Style.
    nativeSetStyle(mPtr, style.ordinal());
  }

  public Paint.Style getStyle() {
    return mStyle;
  }

  /**
   * Returns null, not empty metrics, when no native paint exists.
   */
  public Paint.FontMetrics getFontMetrics() {
    if (mPtr == 0) {
      return null;
    }
    Paint.FontMetrics metrics = new Paint.FontMetrics();
    nativeGetFontMetrics(mPtr, metrics);
    return metrics;
  }

  public void setAntiAlias(boolean antiAlias) {
    if (mPtr == 0) {
      return;
    }
    mIsAntiAlias = antiAlias;
    nativeSetAntiAlias(mPtr, antiAlias);
  }

  public boolean isAntiAlias() {
    return mIsAntiAlias;
  }

  public void setStrokeJoin(Paint.Join strokeJoin) {
    if (mPtr == 0) {
      return;
    }
    mStrokeJoin = strokeJoin;
    nativeSetStrokeJoin(mPtr, strokeJoin.ordinal());
  }

  public Paint.Join getStrokeJoin() {
    return mStrokeJoin;
  }

  public void setXfermode(SkityXfermode xfermode) {
    if (mPtr == 0) {
      return;
    }
    nativeSetXfermode(mPtr, xfermode.porterDuffMode);
  }

  public void setColorFilter(int color, PorterDuff.Mode mode) {
    if (mPtr == 0) {
      return;
    }
    // Only mColor is updated here; the cached fill and stroke colors keep their old values.
    mColor = color;
    nativeSetColorFilter(mPtr, color, mode.ordinal());
  }

  public void clearColorFilter() {
    if (mPtr == 0) {
      return;
    }
    nativeClearColorFilter(mPtr);
  }

  public void setAlpha(int alpha) {
    if (mPtr == 0) {
      return;
    }
    // Keeps the alpha channel only; e.g. alpha 300 becomes 44 (0x2C), so a color of 0x80FF0000
    // becomes 0x2CFF0000.
    alpha = alpha % 256;
    mColor = (mColor & 0x00ffffff) | (alpha << 24);
    mFillColor = (mFillColor & 0x00ffffff) | (alpha << 24);
    mStrokeColor = (mStrokeColor & 0x00ffffff) | (alpha << 24);
    nativeSetAlpha(mPtr, alpha);
  }

  public int getAlpha() {
    // Read from mColor only, so a later setFillColor or setStrokeColor does not change it.
    return Color.alpha(mColor);
  }

  public float measureText(String text, int start, int end) {
    if (mPtr == 0) {
      // -1 signals that no native paint exists; start and end beyond the string make subSequence
      // throw.
      return INVALID_MEASURE_TEXT;
    }

    return nativeMeasureText(mPtr, text.subSequence(start, end).toString());
  }

  public float measureText(String text) {
    // A null string gives -1 rather than an exception.
    if (text == null) {
      return INVALID_MEASURE_TEXT;
    }

    return measureText(text, 0, text.length());
  }

  public void setAdjustStroke(boolean adjust) {
    if (mPtr == 0) {
      return;
    }
    mIsAdjustStroke = adjust;
    nativeSetAdjustStroke(mPtr, adjust);
  }

  public boolean isAdjustStroke() {
    return mIsAdjustStroke;
  }

  public SkityShader getShader() {
    return mShader;
  }

  public SkityShader setShader(SkityShader shader) {
    // Only a different shader invalidates the sync state; passing the same one again changes
    // nothing.
    if (mShader != shader) {
      // Discard the native instance.
      mNativeShader = (long) -1;
      if (mPtr != 0) {
        // Detaches the old shader at once; the new one is attached by the next getPaintPtr.
        nativeSetShader(mPtr, 0);
      }
    }
    mShader = shader;
    return shader;
  }

  private native long nativeCreatePaint();

  /**
   * Static so that the cleanup task can call it without keeping a reference to the paint.
   */
  private static native void nativeDestroyPaint(long ptr);

  private native void nativeSetColor(long ptr, int color);

  private native void nativeSetFillColor(long ptr, int color);

  private native void nativeSetStrokeColor(long ptr, int color);

  private native void nativeSetStrokeWidth(long ptr, float width);

  private native void nativeSetStyle(long ptr, int style);

  private native void nativeSetTextSize(long ptr, float textSize);

  private native void nativeGetFontMetrics(long ptr, Paint.FontMetrics metrics);

  private native void nativeSetAntiAlias(long ptr, boolean antiAlias);

  private native void nativeSetStrokeJoin(long ptr, int strokeJoin);

  private native void nativeSetXfermode(long ptr, int porterDuffMode);

  private native void nativeSetColorFilter(long ptr, int color, int mode);

  private native void nativeClearColorFilter(long ptr);

  private native void nativeSetAlpha(long ptr, int alpha);

  private native void nativeReset(long ptr);

  private native float nativeMeasureText(long ptr, String text);

  private native void nativeSetAdjustStroke(long ptr, boolean adjust);

  private native void nativeSetShader(long ptr, long nativePtr);

  private native void nativeSetDefaultTypeface(long ptr);

  /**
   * Holds only the native pointer so the paint itself can still be collected; zeroing the pointer
   * after destroying it makes any second run do nothing.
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
      nativeDestroyPaint(mNativePtr);
      mNativePtr = 0;
    }
  }

}
