// Stand-in for the maker's log utility (com.bytedance.common.utility.Logger): writes to
// android.util.Log the messages at or above the level set (android.util.Log levels; WARN by default).
package com.bytedance.common.utility

import android.util.Log

object Logger {
    @Volatile
    private var level: Int = Log.WARN

    @JvmStatic
    fun setLogLevel(level: Int) {
        this.level = level
    }

    @JvmStatic
    fun v(tag: String?, msg: String?) {
        if (level <= Log.VERBOSE) Log.v(tag, msg.orEmpty())
    }

    @JvmStatic
    fun d(tag: String?, msg: String?) {
        if (level <= Log.DEBUG) Log.d(tag, msg.orEmpty())
    }

    @JvmStatic
    fun i(tag: String?, msg: String?) {
        if (level <= Log.INFO) Log.i(tag, msg.orEmpty())
    }

    @JvmStatic
    fun w(tag: String?, msg: String?) {
        if (level <= Log.WARN) Log.w(tag, msg.orEmpty())
    }

    @JvmStatic
    fun e(tag: String?, msg: String?) {
        if (level <= Log.ERROR) Log.e(tag, msg.orEmpty())
    }

    @JvmStatic
    fun e(tag: String?, msg: String?, t: Throwable?) {
        if (level <= Log.ERROR) Log.e(tag, msg.orEmpty(), t)
    }
}
