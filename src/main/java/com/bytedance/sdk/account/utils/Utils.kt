/*
 * Java-callable helpers. A null context or a failed lookup is caught by runCatching and never
 * thrown.
 */
package com.bytedance.sdk.account.utils

import android.content.Context

object Utils {
    /** The app's version name, or "" when it cannot be read. */
    @JvmStatic
    fun getAppVersionName(context: Context?): String = runCatching {
        context!!.packageManager.getPackageInfo(context.packageName, 0).versionName
    }.getOrNull().orEmpty()
}
