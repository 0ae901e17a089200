package com.bytedance.trae.utils.logger

import android.util.Log

/** The app's log: every call goes to logcat under its tag. */
object FLogger {
    fun d(tag: String, msg: String, tr: Throwable? = null) {
        Log.d(tag, msg, tr)
    }

    fun i(tag: String, msg: String, tr: Throwable? = null) {
        Log.i(tag, msg, tr)
    }

    fun w(tag: String, msg: String, tr: Throwable? = null) {
        Log.w(tag, msg, tr)
    }

    fun e(tag: String, msg: String, tr: Throwable? = null) {
        Log.e(tag, msg, tr)
    }

    /**
     * Asks for the client log of [startSeconds]..[endSeconds] to be uploaded under [tag]. This
     * build writes its log to logcat only and has no log-upload service, so nothing is sent and
     * the completion hears false.
     */
    fun uploadALog(
        tag: String,
        startSeconds: Long,
        endSeconds: Long,
        completion: ((Boolean) -> Unit)?,
    ) {
        Log.i(tag, "log upload requested for $startSeconds..$endSeconds: no upload service")
        completion?.invoke(false)
    }
}
