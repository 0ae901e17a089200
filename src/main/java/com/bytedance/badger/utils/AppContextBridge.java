/*
 * Holds the application context for the whole process. get throws IllegalStateException until init
 * has been given a non-null context, and init with null keeps the previous value.
 */
package com.bytedance.badger.utils;

import android.content.Context;

public final class AppContextBridge {
    private static volatile Context context;

    public static Context get() {
        Context current = context;
        if (current == null) {
            throw new IllegalStateException("Brige Context is null");
        }
        return current;
    }

    public static void init(Context c) {
        if (c != null) {
            context = c.getApplicationContext();
        }
    }

}
