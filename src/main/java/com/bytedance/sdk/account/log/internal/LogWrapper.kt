/*
 * Turns every logging call into one private log step that rewrites the tag and message and then
 * routes them to the matching IUserLogger method. Tags gain the SDK prefix and a one-letter level,
 * messages gain a marker when isBeforeInit is set, and vararg calls first fold their pairs into
 * the message text. AccountLog creates its first wrapper with isBeforeInit true, and every
 * replacement made by updateUserLogger with false.
 */
package com.bytedance.sdk.account.log.internal

import android.util.Log
import com.bytedance.sdk.account.log.IAccountLog
import com.bytedance.sdk.account.log.api.IUserLogger
import com.bytedance.sdk.account.log.util.LogFormatter

/**
 * [LogWrapper] 是内部使用的 [IAccountLog] 实现类，用于调用传入的 [IUserLogger]
 * 对日志进行实际输出。
 *
 * 其默认行为如下：
 *
 * 1. 动态设置 Log Tag，增加 AccountSDK 标识和日志类型标识，
 * 方便排查日志。
 *
 * 2. 对未进行经过 init 初始化的 SDK 调用对应日志输出的信息进行标注。
 *
 * 3. 提供调用未 init 初始化的 SDK [isBeforeInit]。
 */
@Suppress("UNUSED")
internal class LogWrapper constructor(private val logger: IUserLogger,
                                      private val isBeforeInit: Boolean = false) : IAccountLog {

    /**
     * Builds prefix, level letter and caller tag, e.g. WARN with tag "Login" gives
     * "BDAccountSDK/W/Login"; a null tag prints as "null" and any level outside the five gives
     * "X".
     */
    private fun transformTag(level: Int, tag: String?): String = buildString {
        append(ACCOUNT_SDK_GLOBAL_TAG_PREFIX)
        append(
                when (level) {
                    Log.VERBOSE -> "V"
                    Log.DEBUG -> "D"
                    Log.INFO -> "I"
                    Log.WARN -> "W"
                    Log.ERROR -> "E"
                    else -> "X"
                }
        )
        append("/$tag")
    }

    /**
     * A null msg becomes the text "null" in both branches, e.g. before init it reads
     * "(LogCalledBeforeInit) null".
     */
    private fun transformMsg(level: Int, msg: String?): String {
        if (isBeforeInit) return "(LogCalledBeforeInit) $msg"
        return msg.toString()
    }


    private fun log(level: Int, tag: String?, msg: String?, throwable: Throwable?) {
        val transformedTag = transformTag(level, tag)
        val transformedMsg = transformMsg(level, msg)
        // Levels other than the five listed reach no logger method, and the throwable is passed on
        // only for WARN and ERROR.
        when (level) {
            Log.VERBOSE -> logger.v(transformedTag, transformedMsg)
            Log.DEBUG -> logger.d(transformedTag, transformedMsg)
            Log.INFO -> logger.i(transformedTag, transformedMsg)
            Log.WARN -> logger.w(transformedTag, transformedMsg, throwable)
            Log.ERROR -> logger.e(transformedTag, transformedMsg, throwable)
        }
    }

    override fun v(tag: String?, msg: String?) = log(Log.VERBOSE, tag, msg, null)

    override fun d(tag: String?, msg: String?) = log(Log.DEBUG, tag, msg, null)

    override fun i(tag: String?, msg: String?) = log(Log.INFO, tag, msg, null)

    override fun w(tag: String?, msg: String?) = log(Log.WARN, tag, msg, null)

    override fun w(tag: String?, msg: String?, throwable: Throwable?) = log(Log.WARN, tag, msg, throwable)

    override fun e(tag: String?, msg: String?) = log(Log.ERROR, tag, msg, null)

    override fun e(tag: String?, msg: String?, throwable: Throwable?) = log(Log.ERROR, tag, msg, throwable)

    override fun stacktraceHere(tag: String?, msg: String?) {
        // A fresh throwable is created only to capture the current call stack; its printed trace
        // is appended to the message on a new line and logged at INFO.
        val stackTraceString = Log.getStackTraceString(StacktraceThrowable())
        log(Log.INFO, tag, "$msg\n$stackTraceString", null)
    }

    override fun v(tag: String?, msg: String?, vararg params: Pair<String, Any?>) =
            log(Log.VERBOSE, tag, formatWithParams(msg, params), null)

    override fun d(tag: String?, msg: String?, vararg params: Pair<String, Any?>) =
            log(Log.DEBUG, tag, formatWithParams(msg, params), null)

    override fun i(tag: String?, msg: String?, vararg params: Pair<String, Any?>) =
            log(Log.INFO, tag, formatWithParams(msg, params), null)

    override fun w(tag: String?, msg: String?, vararg params: Pair<String, Any?>) =
            log(Log.WARN, tag, formatWithParams(msg, params), null)

    override fun e(tag: String?, msg: String?, vararg params: Pair<String, Any?>) =
            log(Log.ERROR, tag, formatWithParams(msg, params), null)

    /**
     * A null msg is replaced by an empty string, so the output then starts with the newline before
     * the formatted pairs.
     */
    private fun formatWithParams(msg: String?, params: Array<out Pair<String, Any?>>) =
            "${msg ?: ""}\n${LogFormatter.formatLogParams(params)}"

    override fun toString(): String = "LogWrapper(isBeforeInit=$isBeforeInit)"


    /**
     * Its class name heads the trace that stacktraceHere prints.
     */
    class StacktraceThrowable : Throwable()

    companion object {
        private const val ACCOUNT_SDK_GLOBAL_TAG_PREFIX = "BDAccountSDK/"
    }
}
