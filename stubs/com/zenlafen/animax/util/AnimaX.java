// Stand-in for the AnimaX renderer (not rebuilt; no registry serves it): the engine singleton; it keeps the application context.
package com.zenlafen.animax.util;

import android.content.Context;

public class AnimaX {
  private static final AnimaX INSTANCE = new AnimaX();
  private volatile boolean mInitialized;
  private Context mAppContext;

  public static AnimaX inst() {
    return INSTANCE;
  }

  public boolean hasInitialized() {
    return mInitialized;
  }

  public void forceInit() {
    mInitialized = true;
  }

  public synchronized Context getAppContext() {
    return mAppContext;
  }

  public synchronized void setAppContextIfUnset(Context context) {
    if (mAppContext == null) {
      mAppContext = context;
    }
  }
}
