// Stand-in for the AnimaX renderer (not rebuilt; no registry serves it): the engine's log, written to logcat.
package com.zenlafen.animax.util;

import android.util.Log;

public class AnimaXLog {
  public static void i(String tag, String msg) {
    Log.i(tag, msg);
  }

  public static void e(String tag, String msg) {
    Log.e(tag, msg);
  }
}
