// Stand-in for the crash SDK's logger (com.bytedance.crash.util.NpthLog), absent from the tree.
package com.bytedance.crash.util;

import android.util.Log;

public class NpthLog {
    private static final String TAG = "npth";

    public static void i(String message) {
        Log.i(TAG, message);
    }
}
