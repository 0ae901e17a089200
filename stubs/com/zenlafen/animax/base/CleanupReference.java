// Stand-in for the AnimaX renderer (not rebuilt; no registry serves it): runs a native object's clean-up task once,
// when asked (cleanupNow), on the main thread or the caller's as requested.
package com.zenlafen.animax.base;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

public class CleanupReference {
  private final Runnable mTask;
  private final boolean mOnUiThread;
  private final AtomicBoolean mDone = new AtomicBoolean(false);

  public CleanupReference(Object referent, Runnable task, boolean onUiThread) {
    mTask = task;
    mOnUiThread = onUiThread;
  }

  public void cleanupNow() {
    if (!mDone.compareAndSet(false, true)) {
      return;
    }
    if (mOnUiThread && Looper.myLooper() != Looper.getMainLooper()) {
      new Handler(Looper.getMainLooper()).post(mTask);
    } else {
      mTask.run();
    }
  }
}
