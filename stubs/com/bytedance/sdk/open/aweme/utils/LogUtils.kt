// Stand-in for the open SDK's log and main-thread helpers: android.util.Log, a main-looper Handler.
package com.bytedance.sdk.open.aweme.utils

import android.os.Handler
import android.os.Looper
import android.util.Log

object LogUtils {
    @JvmStatic fun d(tag: String?, msg: String?) { Log.d(tag, msg.orEmpty()) }
    @JvmStatic fun i(tag: String?, msg: String?) { Log.i(tag, msg.orEmpty()) }
    @JvmStatic fun w(tag: String?, msg: String?) { Log.w(tag, msg.orEmpty()) }
    @JvmStatic fun e(tag: String?, msg: String?) { Log.e(tag, msg.orEmpty()) }
    @JvmStatic fun e(tag: String?, t: Throwable?) { Log.e(tag, t?.message.orEmpty(), t) }
    @JvmStatic fun e(tag: String?, msg: String?, t: Throwable?) { Log.e(tag, msg.orEmpty(), t) }
}

object ThreadUtils {
    private val main = Handler(Looper.getMainLooper())

    @JvmStatic
    fun postInMain(runnable: Runnable) {
        main.post(runnable)
    }
}
