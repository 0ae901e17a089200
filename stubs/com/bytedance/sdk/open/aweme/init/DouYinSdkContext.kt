// Stand-in for the open SDK's context: the application context and the client key the first API object brings.
package com.bytedance.sdk.open.aweme.init

import android.content.Context

class DouYinSdkContext private constructor() {
    lateinit var context: Context
    var clientKey: String? = null

    fun attach(context: Context, clientKey: String?) {
        this.context = context.applicationContext ?: context
        if (!clientKey.isNullOrBlank()) this.clientKey = clientKey
    }

    companion object {
        private val INSTANCE = DouYinSdkContext()

        @JvmStatic
        fun inst(): DouYinSdkContext = INSTANCE
    }
}
