// Stand-in for the maker's device-registration SDK: the logger interface its host supplies.
package com.bytedance.bdinstall

interface ILogger {
    fun v(msg: String?, tr: Throwable?)

    fun d(msg: String?, tr: Throwable?)

    fun w(msg: String?, tr: Throwable?)

    fun i(msg: String?, tr: Throwable?)

    fun e(msg: String?, tr: Throwable?)
}
