/*
 * Checks through the PackageManager whether a package is installed, starts its launcher activity,
 * and joins a package name with a relative class path. openApp calls isAppInstalled first, so a
 * null context, an empty package name or an uninstalled package returns false before any launch
 * intent is requested. Failures are printed and reported as false, never thrown.
 */
package com.bytedance.sdk.account.common.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 应用工具类
 */
public class AppUtil {
    public static boolean isAppInstalled(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(pkgName)) {
            return false;
        }

        PackageManager manager = context.getPackageManager();
        PackageInfo pkgInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException for an absent package; the catch turns
            // that into false, so true comes only from a successful lookup.
            pkgInfo = manager.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
            if (pkgInfo != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public static boolean openApp(Context context, String pkgName) {
        if (!isAppInstalled(context, pkgName)) {
            return false;
        }
        if (context == null) {
            return false;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            // A package without a launcher activity yields null here, which falls through to
            // false.
            Intent openApp = packageManager.getLaunchIntentForPackage(pkgName);
            if (openApp != null) {
                // An Application context has no task of its own to start into, so
                // FLAG_ACTIVITY_NEW_TASK is added; an Activity context launches within its current
                // task.
                if (context instanceof Application) {
                    openApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(openApp);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The full class name of a component given by its path under a package, e.g. "douyinapi.DouYinEntryActivity".
     */
    public static String buildComponentClassName(String packageName, String classPath) {
        return packageName + "." + classPath;
    }
}
