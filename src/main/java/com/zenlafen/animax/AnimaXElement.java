/*
 * Wraps a native animation player whose address is kept in mPtr. init builds it from the host
 * context's ability, screen density and a resource loader, then registers a cleanup reference that
 * destroys it later. Most public calls pass through checkNativeReady first, which drops the call
 * (getters return 0 or false) before a successful init or after release. Anti-aliasing, software
 * rendering, dynamic pipeline and the invalid-surface mark are only held in fields and reach
 * native code through the surface callbacks. release destroys the native object, then frees the
 * loader holder and zeroes mPtr.
 */
package com.zenlafen.animax;

import android.content.Context;
import android.view.Surface;

import com.zenlafen.animax.ability.BaseAbility;
import com.zenlafen.animax.base.CleanupReference;
import com.zenlafen.animax.base.VisibilityState;
import com.zenlafen.animax.base.bridge.JavaOnlyMap;
import com.zenlafen.animax.base.bridge.ReadableMap;
import com.zenlafen.animax.composition.AnimaXComposition;
import com.zenlafen.animax.loader.AnimaXResourceLoaderHolder;
import com.zenlafen.animax.service.IAnimaXResourceFactoryService;
import com.zenlafen.animax.ui.AnimaXContext;
import com.zenlafen.animax.ui.ObjectFit;
import com.zenlafen.animax.util.AnimaX;
import com.zenlafen.animax.util.AnimaXLog;
import com.zenlafen.animax.util.AnimaXMetricsCallback;
import com.zenlafen.animax.util.DeviceUtil;

public class AnimaXElement {
  private static final String TAG = "AnimaXElement";
  /**
   * Static, so it holds no reference to the outer element; a reference here would keep the element
   * reachable, and the unreachability-driven cleanup described in init could not fire.
   */
  private static class CleanupOnUiThread implements Runnable {
    private long mNativePtr;
    public CleanupOnUiThread(long ptr) { mNativePtr = ptr; }

    @Override
    public void run() {
      // Together with the reset after nativeDestroy, this makes a second run do nothing, and a
      // handle registered while still 0 (failed creation) is never destroyed.
      if (mNativePtr == 0) {
        return;
      }
      AnimaXLog.i(TAG, "Call nativeDestroy.");
      nativeDestroy(mNativePtr);
      mNativePtr = 0;
    }
  }

  /**
   * Zero means init never ran, nativeCreate failed, or release already ran; volatile makes a write
   * on one thread visible to reads on other threads.
   */
  private volatile long mPtr;
  private boolean mAutoPlay = false;
  /**
   * Set only by release and checked before mPtr, so calls after release return quietly instead of
   * logging an error.
   */
  private boolean mHasDestroyed = false;
  /**
   * This flag and the three below have no native setter of their own; they are sent only when the
   * surface is created or resized.
   */
  private boolean mEnableAntiAliasing = false;
  private boolean mEnableSoftwareRender = false;
  private AnimaXResourceLoaderHolder mResourceLoaderHolder;
  private boolean mEnableDynamicPipeline = false;

  // Whether the platform surface was marked invalid before the surface is created.
  private boolean mIsPlatformSurfaceInitiallyInvalid = false;
  /**
   * Stays null if init returns early on a null context.
   */
  private CleanupReference mCleanUpReference = null;

  /**
   * With a null context this returns before nativeCreate, leaving mPtr at 0, so every later call
   * fails checkNativeReady and logs an error.
   */
  public void init(AnimaXContext animaXContext) {
    Context appContext = animaXContext.getContext();
    if (appContext == null) {
      AnimaXLog.e(TAG, "init fail, context is null");
      return;
    }

    // Global AnimaX setup is forced here so it is in place before nativeCreate runs.
    if (!AnimaX.inst().hasInitialized()) {
      AnimaX.inst().forceInit();
    }
    // Only the application context is handed over, and only if none was set yet.
    AnimaX.inst().setAppContextIfUnset(appContext.getApplicationContext());

    // The same density goes to the device helper and to nativeCreate.
    float screenDensity = appContext.getResources().getDisplayMetrics().density;
    DeviceUtil.initDeviceLowDensity(screenDensity);

    BaseAbility hostAbility = animaXContext.getAbility();
    IAnimaXResourceFactoryService factoryService =
        hostAbility.getService(IAnimaXResourceFactoryService.class);
    mResourceLoaderHolder = new AnimaXResourceLoaderHolder(factoryService);
    // The native element receives the loader's native pointer, which is why release destroys the
    // element before releasing the holder.
    mPtr = nativeCreate(screenDensity, hostAbility, mResourceLoaderHolder.getNativePtr());

    // Destroys the native object on the UI thread once this element becomes unreachable.
    mCleanUpReference = new CleanupReference(this, new CleanupOnUiThread(mPtr), true);

    // A failed create is only logged; the cleanup reference was still registered, with a pointer
    // of 0 that CleanupOnUiThread skips.
    if (!hasInitialized()) {
      AnimaXLog.e(TAG, "init fail");
    }
  }

  /**
   * True only between a successful nativeCreate and release.
   */
  public boolean hasInitialized() { return mPtr != 0; }

  public void onSurfaceCreated(
      Surface surface, FirstFrameAwareSurfaceTexture surfaceTexture, int width, int height) {
    if (!checkNativeReady()) {
      return;
    }
    // The initially-invalid mark is passed as the native skipSurfaceOperation argument; the EGL
    // auto-destroy choice comes from the device helper, not from this element.
    nativeOnSurfaceCreated(mPtr, surface, surfaceTexture, width, height, mEnableAntiAliasing,
        mEnableSoftwareRender, DeviceUtil.needAutoDestroyEGLContext(),
        mIsPlatformSurfaceInitiallyInvalid, mEnableDynamicPipeline);
  }

  public void onSurfaceChanged(int width, int height) {
    if (!checkNativeReady()) {
      return;
    }
    // Anti-aliasing and dynamic pipeline are re-sent on each resize, so changes made after
    // creation apply here; software rendering and the invalid mark are not re-sent.
    nativeOnSurfaceChanged(mPtr, width, height, mEnableAntiAliasing, mEnableDynamicPipeline);
  }

  public void setSurfaceDestroyed(boolean isDestroy, boolean destroyEglContext) {
    if (!checkNativeReady()) {
      return;
    }
    nativeSetSurfaceDestroyed(mPtr, isDestroy, destroyEglContext);
  }

  public void setAutoPlay(boolean autoPlay) {
    if (!checkNativeReady()) {
      return;
    }
    nativeSetAutoPlay(mPtr, autoPlay);
    // Cached only after the native call, so isAutoPlay stays false when the element was not ready.
    this.mAutoPlay = autoPlay;
  }

  /**
   * Read from the cached field; native state is not queried.
   */
  public boolean isAutoPlay() { return mAutoPlay; }

  public void setSpeed(float speed) {
    if (!checkNativeReady()) {
      return;
    }
    nativeSetSpeed(mPtr, speed);
  }

  public void setProgress(float progress) {
    if (!checkNativeReady()) {
      return;
    }
    nativeSetProgress(mPtr, progress);
  }

  public void setObjectFit(ObjectFit objectFit) {
    if (!checkNativeReady()) {
      return;
    }
    // Only the enum position crosses to native code, so reordering ObjectFit's constants changes
    // which mode is applied.
    nativeSetObjectFit(mPtr, objectFit.ordinal());
  }

  public void setKeepLastFrame(boolean keepLastFrame) {
    if (!checkNativeReady()) {
      return;
    }
    nativeSetKeepLastFrame(mPtr, keepLastFrame);
  }

  public void setJson(String json) {
    if (!checkNativeReady()) {
      return;
    }
    nativeSetJson(mPtr, json);
  }

  public void setLoop(boolean loop) {
    if (!checkNativeReady()) {
      return;
    }
    nativeSetLoop(mPtr, loop);
  }

  public void setLoopCount(int loopCount) {
    if (!checkNativeReady()) {
      return;
    }
    nativeSetLoopCount(mPtr, loopCount);
  }

  public void setFpsEventInterval(long fpsEventInterval) {
    if (!checkNativeReady()) {
      return;
    }
    nativeSetFpsEventInterval(mPtr, fpsEventInterval);
  }

  public void setDynamicResource(boolean dynamicResource) {
    if (!checkNativeReady()) {
      return;
    }
    nativeSetDynamicResource(mPtr, dynamicResource);
  }

  public void setSrc(String src) {
    if (!checkNativeReady()) {
      return;
    }
    nativeSetSrc(mPtr, src);
  }

  public void setComposition(AnimaXComposition composition) {
    if (!checkNativeReady()) {
      return;
    }
    // Only the composition's native pointer is passed; this class keeps no Java reference to the
    // composition.
    nativeSetComposition(mPtr, composition.getNativePtr());
  }

  public void setImageFolder(String imageFolder) {
    if (!checkNativeReady()) {
      return;
    }
    nativeSetImageFolder(mPtr, imageFolder);
  }

  public void setStartFrame(int startFrame) {
    if (!checkNativeReady()) {
      return;
    }
    nativeSetStartFrame(mPtr, startFrame);
  }

  public void setEndFrame(int endFrame) {
    if (!checkNativeReady()) {
      return;
    }
    nativeSetEndFrame(mPtr, endFrame);
  }

  public void setAutoReverse(boolean autoReverse) {
    if (!checkNativeReady()) {
      return;
    }
    nativeSetAutoReverse(mPtr, autoReverse);
  }

  public void setMaxFrameRate(double maxFrameRate) {
    if (!checkNativeReady()) {
      return;
    }
    nativeSetMaxFrameRate(mPtr, maxFrameRate);
  }

  /**
   * This and the next three setters touch only fields, so they must be called before
   * onSurfaceCreated (or onSurfaceChanged, for the flags it forwards) to have any effect.
   */
  public void setAntiAliasing(boolean enableAA) { this.mEnableAntiAliasing = enableAA; }

  public void enableSoftwareRender(boolean softwareRender) {
    this.mEnableSoftwareRender = softwareRender;
  }

  public void enableDynamicPipeline(boolean enableDynamicPipeline) {
    this.mEnableDynamicPipeline = enableDynamicPipeline;
  }

  public void markPlatformSurfaceAsInvalid(boolean isPlatformSurfaceInitiallyInvalid) {
    this.mIsPlatformSurfaceInitiallyInvalid = isPlatformSurfaceInitiallyInvalid;
  }

  public void play() {
    if (!checkNativeReady()) {
      return;
    }
    nativePlay(mPtr);
  }

  public void pause() {
    if (!checkNativeReady()) {
      return;
    }
    nativePause(mPtr);
  }

  public void resume() {
    if (!checkNativeReady()) {
      return;
    }
    nativeResume(mPtr);
  }

  public void stop() {
    if (!checkNativeReady()) {
      return;
    }
    nativeStop(mPtr);
  }

  public double getDurationMs() {
    if (!checkNativeReady()) {
      // When not ready, 0 is returned and cannot be told apart from a zero-length animation.
      return 0;
    }
    return nativeGetDurationMs(mPtr);
  }

  public boolean isAnimating() {
    if (!checkNativeReady()) {
      return false;
    }
    return nativeIsAnimating(mPtr);
  }

  public void seek(int frame) {
    if (!checkNativeReady()) {
      return;
    }
    nativeSeek(mPtr, frame);
  }

  public double getCurrentFrame() {
    if (!checkNativeReady()) {
      return 0;
    }
    return nativeGetCurrentFrame(mPtr);
  }

  public void playSegment(int startFrame, int endFrame) {
    if (!checkNativeReady()) {
      return;
    }
    nativePlaySegment(mPtr, startFrame, endFrame);
  }

  /**
   * Order matters: the native element is destroyed through the cleanup reference before the loader
   * holder it was created with is released; a second call returns early because mHasDestroyed is
   * set.
   */
  public void release() {
    if (!checkNativeReady()) {
      return;
    }
    mCleanUpReference.cleanupNow();
    if (mResourceLoaderHolder != null) {
      mResourceLoaderHolder.release();
      mResourceLoaderHolder = null;
    }
    mHasDestroyed = true;
    // Zeroing the pointer makes hasInitialized false from now on.
    mPtr = 0;
    AnimaXLog.i(TAG, "AnimaXElement destroyed");
  }

  @SuppressWarnings("checkstyle:CheckReturnValue")
  private boolean checkNativeReady() {
    if (mHasDestroyed) {
      return false;
    }
    boolean initialized = hasInitialized();
    if (!initialized) {
      AnimaXLog.e(TAG, "checkNativeReady failed, ptr is 0");
    }
    return initialized;
  }

  public void onShow(VisibilityState state) {
    if (!checkNativeReady()) {
      return;
    }
    // The enum position is widened to long for the native call.
    nativeOnShow(mPtr, state.ordinal());
  }

  public void onHide(VisibilityState state) {
    if (!checkNativeReady()) {
      return;
    }
    nativeOnHide(mPtr, state.ordinal());
  }

  public void cancel() {
    if (!checkNativeReady()) {
      return;
    }
    nativeCancel(mPtr);
  }

  /**
   * Matching is exact and case-sensitive: "cover" gives COVER, while "Cover", null or any unknown
   * value falls back to CONTAIN; the readiness check happens in the overload called at the end.
   */
  public void setObjectFit(String objectFit) {
    ObjectFit dst = ObjectFit.CONTAIN;
    if ("cover".equals(objectFit)) {
      dst = ObjectFit.COVER;
    } else if ("center".equals(objectFit)) {
      dst = ObjectFit.CENTER;
    } else if ("fill".equals(objectFit)) {
      dst = ObjectFit.FILL;
    }
    setObjectFit(dst);
  }

  public void setSrcPolyfill(JavaOnlyMap polyfill) {
    if (!checkNativeReady()) {
      return;
    }
    nativeSetSrcPolyfill(mPtr, polyfill);
  }

  public void subscribeUpdateEvent(int event) {
    if (!checkNativeReady()) {
      return;
    }
    nativeSubscribeUpdateEvent(mPtr, event);
  }

  public void unsubscribeUpdateEvent(int event) {
    if (!checkNativeReady()) {
      return;
    }
    nativeUnsubscribeUpdateEvent(mPtr, event);
  }

  public void subscribeUpdateEvents(int[] events, boolean subscribe) {
    if (!checkNativeReady()) {
      return;
    }
    // The flag picks subscribe or unsubscribe for the whole array in one native call.
    nativeSubscribeUpdateEvents(mPtr, events, subscribe);
  }

  public void onTap(float x, float y) {
    if (!checkNativeReady()) {
      return;
    }
    nativeOnTap(mPtr, x, y);
  }

  public void reload() {
    if (!checkNativeReady()) {
      return;
    }
    nativeReload(mPtr);
  }

  public void getMetricsAsync(AnimaXMetricsCallback cb) {
    if (!checkNativeReady()) {
      return;
    }
    // If the element is not ready the callback is never invoked.
    nativeGetMetricsAsync(mPtr, cb);
  }

  // --- JNI ---

  // AnimaX handle lifecycle bindings
  private native long nativeCreate(
      float screenDensity, BaseAbility ability, long resourceLoaderPtr);
  /**
   * Static, so CleanupOnUiThread can call it with only the saved pointer and no element instance.
   */
  private static native void nativeDestroy(long ptr);
  private native void nativeOnSurfaceCreated(long ptr, Surface surface,
      FirstFrameAwareSurfaceTexture surfaceTexture, int width, int height,
      boolean enableAntiAliasing, boolean softwareRender, boolean autoDestroyEglContext,
      boolean skipSurfaceOperation, boolean enableDynamicPipeline);
  private native void nativeOnSurfaceChanged(
      long ptr, int width, int height, boolean enableAntiAliasing, boolean enableDynamicPipeline);
  private native void nativeSetSurfaceDestroyed(long ptr, boolean destroyed, boolean isRelease);

  // AnimaX bindings
  private native void nativeSetAutoPlay(long ptr, boolean autoPlay);
  private native void nativeSetSpeed(long ptr, float rate);
  private native void nativeSetProgress(long ptr, float progress);
  private native void nativeSetObjectFit(long ptr, int objectFit);
  private native void nativeSetKeepLastFrame(long ptr, boolean keepLastFrame);
  private native void nativeSetJson(long ptr, String json);
  private native void nativeSetLoop(long ptr, boolean loop);
  private native void nativeSetLoopCount(long ptr, int loopCount);
  private native void nativeSetFpsEventInterval(long ptr, long fpsEventInterval);
  private native void nativeSetDynamicResource(long ptr, boolean dynamicResource);
  private native void nativeSetSrc(long ptr, String src);
  private native void nativeSetComposition(long ptr, long compositionPtr);
  private native void nativeSetImageFolder(long ptr, String imageFolder);
  private native void nativeSetStartFrame(long ptr, int startFrame);
  private native void nativeSetEndFrame(long ptr, int endFrame);
  private native void nativeSetAutoReverse(long ptr, boolean autoReverse);
  private native void nativeSetMaxFrameRate(long ptr, double maxFrameRate);
  private native void nativeSetSrcPolyfill(long ptr, JavaOnlyMap polyfill);
  private native void nativePlay(long ptr);
  private native void nativePause(long ptr);
  private native void nativeResume(long ptr);
  private native void nativeStop(long ptr);
  private native double nativeGetDurationMs(long ptr);
  private native boolean nativeIsAnimating(long ptr);
  private native void nativeSeek(long ptr, int frame);
  private native ReadableMap nativeGetEventTrackingMap(long ptr);
  private native double nativeGetCurrentFrame(long ptr);
  private native void nativePlaySegment(long ptr, int startFrame, int endFrame);
  private native void nativeOnShow(long ptr, long visibilityState);
  private native void nativeOnHide(long ptr, long visibilityState);
  private native void nativeCancel(long ptr);
  private native void nativeReload(long ptr);

  private native void nativeSubscribeUpdateEvent(long ptr, int event);
  private native void nativeUnsubscribeUpdateEvent(long ptr, int event);
  private native void nativeSubscribeUpdateEvents(long ptr, int[] events, boolean subscribe);

  private native void nativeOnTap(long ptr, float x, float y);
  private native void nativeGetMetricsAsync(long ptr, AnimaXMetricsCallback cb);
};
