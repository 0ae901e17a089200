/*
 * Provides the default logger, which writes to Android logcat: DEBUG, INFO, WARN and ERROR go to
 * the matching Log call, and any other level is logged as debug.
 */
package com.bytedance.android.sdk.bdticketguard

import android.util.Log

private const val MODULE_TAG = "BDTicketGuard"

val DEFAULT_LOGGER: ITicketGuardLogger = object : ITicketGuardLogger {
    override fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    override fun log(level: Int, tag: String, msg: String, throwable: Throwable?) {
        when (level) {
            Log.DEBUG -> Log.d(tag, msg, throwable)
            Log.INFO -> Log.i(tag, msg, throwable)
            Log.WARN -> Log.w(tag, msg, throwable)
            Log.ERROR -> Log.e(tag, msg, throwable)
            else -> Log.d(tag, msg, throwable)
        }
    }
}
