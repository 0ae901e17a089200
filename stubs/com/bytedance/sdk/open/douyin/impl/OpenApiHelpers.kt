// Stand-in for the open SDK's (obfuscated) API helpers: the client configuration (e), whether Douyin Lite can
// authorise (c), whether Douyin itself can (DouYinCheckHelperImpl).
package com.bytedance.sdk.open.douyin.impl

import android.content.Context
import com.bytedance.sdk.open.tt.h

class e(val clientKey: String?)

class c(private val context: Context, private val config: e) {
    fun isAppSupportAuthorization(): Boolean = h(context, h.DOUYIN_LITE).a(1, 1)
}

class DouYinCheckHelperImpl(private val context: Context) {
    fun isAppSupportAuthorization(): Boolean = h(context, h.DOUYIN).a(1, 1)
}
