// Stand-in for the push settings SDK's process helper (com.bytedance.push.settings.utils), absent from the tree.
package com.bytedance.push.settings.utils;

import android.app.Application;
import android.content.Context;

public class SettingsUtils {

    /** Whether this process is the app's main process, whose name is the package name. */
    public static boolean isMainProcess(Context context) {
        return context != null && context.getPackageName().equals(Application.getProcessName());
    }
}
