/*
 * Checks whether a package is installed through the context that ShareConfigManager holds, so
 * ShareConfigManager.init must run before any check can answer true.
 */
package com.bytedance.ug.sdk.share.impl.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bytedance.ug.sdk.share.impl.config.ShareConfigManager;

public class ToolUtils {

    /** Whether an app with this package is installed (false before the SDK is set up). */
    public static boolean isInstalledApp(String packageName) {
        Context context = ShareConfigManager.getInstance().getAppContext();
        if (context == null) {
            return false;
        }
        try {
            // Flags 0 asks for no extra details; only whether the lookup throws
            // NameNotFoundException matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
