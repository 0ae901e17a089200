/*
 * Writes share SDK errors to logcat under the fixed tag ShareSdk.
 */
package com.bytedance.ug.sdk.share.impl.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "ShareSdk";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
