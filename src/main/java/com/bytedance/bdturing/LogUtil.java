/*
 * Every message goes to Android's log under the single tag BdTuring, with the caller's tag folded
 * into the text, so i("X", "hi") logs "X: hi".
 */
package com.bytedance.bdturing;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "BdTuring";

    public static void d(String tag, String msg) {
        Log.d(TAG, tag + ": " + msg);
    }

    public static void i(String tag, String msg) {
        Log.i(TAG, tag + ": " + msg);
    }

    public static void w(String tag, String msg) {
        Log.w(TAG, tag + ": " + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, tag + ": " + msg);
    }

    public static void printException(Throwable e) {
        Log.e(TAG, "exception", e);
    }
}
