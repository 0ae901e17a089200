/*
 * Internal contract that AccountLog forwards each of its calls to, with nullable tag and message;
 * the vararg overloads carry key/value pairs to be appended to the message, and LogWrapper is the
 * implementation.
 */
package com.bytedance.sdk.account.log

@Suppress("UNUSED")
internal interface IAccountLog {

    fun v(tag: String?, msg: String?)

    fun d(tag: String?, msg: String?)

    fun i(tag: String?, msg: String?)

    fun w(tag: String?, msg: String?)

    fun w(tag: String?, msg: String?, throwable: Throwable?)

    fun e(tag: String?, msg: String?)

    fun e(tag: String?, msg: String?, throwable: Throwable?)

    fun stacktraceHere(tag: String?, msg: String?)

    fun v(tag: String?, msg: String?, vararg params: Pair<String, Any?>)

    fun d(tag: String?, msg: String?, vararg params: Pair<String, Any?>)

    fun i(tag: String?, msg: String?, vararg params: Pair<String, Any?>)

    fun w(tag: String?, msg: String?, vararg params: Pair<String, Any?>)

    fun e(tag: String?, msg: String?, vararg params: Pair<String, Any?>)
}
