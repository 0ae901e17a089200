// Stands in for the memory SDK's logger: writes to the Android log.
package com.bytedance.memory.common;

import android.util.Log;

public class MemoryLog {
    private static final String TAG = "MemoryWidget";

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void d(Throwable throwable, String format, Object... args) {
        Log.d(TAG, String.format(format, args), throwable);
    }
}
