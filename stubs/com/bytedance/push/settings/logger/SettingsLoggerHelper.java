// Stand-in for the push settings SDK's logger (com.bytedance.push.settings.logger), absent from the tree.
package com.bytedance.push.settings.logger;

import android.util.Log;

public class SettingsLoggerHelper {
    private static final SettingsLoggerHelper sInstance = new SettingsLoggerHelper();

    public static SettingsLoggerHelper getInstance() {
        return sInstance;
    }

    public void d(String message) {
        Log.d("PushSettings", message);
    }
}
