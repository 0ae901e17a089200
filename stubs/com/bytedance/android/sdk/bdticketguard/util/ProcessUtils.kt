// Stand-in for the maker's ticket-guard SDK process helper: the main process is the one named after the package.
package com.bytedance.android.sdk.bdticketguard.util

import android.app.Application
import android.content.Context

object ProcessUtils {
    @JvmStatic
    fun isMainProcess(context: Context): Boolean = Application.getProcessName() == context.packageName
}
