// Stand-in for the skity canvas library (not rebuilt; no registry serves it): its log, written to logcat.
package com.zenlafen.skity.util;

import android.util.Log;

public class SkityLog {
  public static void e(String tag, String msg) {
    Log.e(tag, msg);
  }
}
