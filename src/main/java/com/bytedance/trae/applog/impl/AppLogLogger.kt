/*
 * Adapts the bdinstall ILogger interface to android.util.Log, writing every message under the one
 * tag given at construction. When a throwable is passed, v, d and i all log at warning level with
 * it, while w and e always forward msg and tr unchanged, even when tr is null.
 */
package com.bytedance.trae.applog.impl

import android.util.Log
import com.bytedance.bdinstall.ILogger

/**
 * AppLog 日志适配器
 */
internal class AppLogLogger(private val tag: String) : ILogger {
    override fun v(msg: String?, tr: Throwable?) {
        if (tr != null) {
            Log.w(tag, msg, tr)
        } else {
            // Calling toString on a null message produces the text "null", so a null msg is still
            // logged instead of being passed as null.
            Log.v(tag, msg.toString())
        }
    }

    override fun d(msg: String?, tr: Throwable?) {
        if (tr != null) {
            Log.w(tag, msg, tr)
        } else {
            Log.d(tag, msg.toString())
        }
    }

    override fun w(msg: String?, tr: Throwable?) {
        Log.w(tag, msg, tr)
    }

    override fun i(msg: String?, tr: Throwable?) {
        if (tr != null) {
            Log.w(tag, msg, tr)
        } else {
            Log.i(tag, msg.toString())
        }
    }

    override fun e(msg: String?, tr: Throwable?) {
        Log.e(tag, msg, tr)
    }
}
