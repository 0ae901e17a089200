// Stand-in for the open SDK's (obfuscated) partner-app candidate: Douyin and Douyin Lite; one that is installed takes
// every call (the partner's own supported versions are not read here).
package com.bytedance.sdk.open.tt

import android.content.ComponentName
import android.content.Context
import com.bytedance.sdk.open.aweme.CommonConstants.InvokeStrategy

class h(private val context: Context, val packageName: String) {
    /** Installed. */
    fun d(): Boolean = runCatching { context.packageManager.getPackageInfo(packageName, 0) }.isSuccess

    /** Takes calls of this API type and version. */
    fun a(apiType: Int, apiVersion: Int): Boolean = d()

    fun entry() = ComponentName(packageName, "com.ss.android.ugc.aweme.openauthorize.AwemeAuthorizedActivity")

    companion object {
        const val DOUYIN = "com.ss.android.ugc.aweme"
        const val DOUYIN_LITE = "com.ss.android.ugc.aweme.lite"

        @JvmStatic
        fun a(context: Context?, invokeStrategy: InvokeStrategy): List<h> =
            context?.let { listOf(h(it, DOUYIN), h(it, DOUYIN_LITE)) }.orEmpty()
    }
}
