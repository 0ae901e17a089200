package com.bytedance.sdk.account.log

import com.bytedance.sdk.account.log.api.IUserLogger
import com.bytedance.sdk.account.log.internal.DefaultLogger
import com.bytedance.sdk.account.log.internal.LogWrapper
import kotlin.jvm.JvmStatic

/**
 * AccountLog 是 Android Account SDK 内置的日志系统封装. 外部可以通过本类向 SDK
 * 输出日志，并配置接入自己的日志系统。
 *
 * ## 设置自定义 [IUserLogger]
 *
 * 本类初始化后，默认会使用 [DefaultLogger] 进行日志输出，可以通过 [updateUserLogger] 动态设置其他
 * [IUserLogger] 对象。
 *
 * 在设置新的 [IUserLogger] 之前，可以先通过 [AccountLog.isUsingCustomLogger] 判断是否已经设置过
 * 自定义的 [IUserLogger]，避免重复设置。
 *
 * <pre class="prettyprint">
 *     if (!AccountLog.isUsingCustomLogger) {
 *         // 避免重复设置 customLogger
 *         AccountLog.updateUserLogger(customLogger)
 *     }
 * </pre>
 */
object AccountLog {

    /**
     * Volatile so a logger swapped in by updateUserLogger on one thread is seen by logging calls
     * on others. The first wrapper has isBeforeInit set, so every message logged before any
     * updateUserLogger call is prefixed "(LogCalledBeforeInit)".
     */
    @Volatile
    private var log: IAccountLog = LogWrapper(DefaultLogger(), true)

    /**
     * 使用新的 [logger] 替代当前日志输出方式，传递 null 则切换为默认的 [DefaultLogger] 输出方式。
     */
    @JvmStatic
    fun updateUserLogger(logger: IUserLogger?) {
        // Every call, including one with null, builds a wrapper without isBeforeInit, so the
        // before-init prefix stops after the first call. The flag and the logger are written
        // separately.
        log = if (logger != null) {
            isUsingCustomLogger = true
            LogWrapper(logger)
        } else {
            isUsingCustomLogger = false
            LogWrapper(DefaultLogger())
        }
    }

    /**
     * 使用 VERBOSE 级别输出日志。
     */
    @JvmStatic
    fun v(tag: String, msg: String) = log.v(tag, msg)

    /**
     * 使用 DEBUG 级别输出日志。
     */
    @JvmStatic
    fun d(tag: String, msg: String) = log.d(tag, msg)

    /**
     * 使用 INFO 级别输出日志。
     */
    @JvmStatic
    fun i(tag: String, msg: String) = log.i(tag, msg)

    /**
     * 使用 WARN 级别输出日志。
     */
    @JvmStatic
    fun w(tag: String, msg: String) = log.w(tag, msg)

    /**
     * A null throwable is passed through as is.
     */
    @JvmStatic
    fun w(tag: String, msg: String, throwable: Throwable?) = log.w(tag, msg, throwable)

    /**
     * 使用 ERROR 级别输出日志。
     */
    @JvmStatic
    fun e(tag: String, msg: String) = log.e(tag, msg)

    @JvmStatic
    fun e(tag: String, msg: String, throwable: Throwable?) = log.e(tag, msg, throwable)

    /**
     * 在 log 中输出调用堆栈。
     */
    @JvmStatic
    fun stacktraceHere(tag: String, msg: String) = log.stacktraceHere(tag, msg)


    /**
     * 使用 VERBOSE 级别输出日志。
     */
    @JvmStatic
    fun v(tag: String?, msg: String?, vararg params: Pair<String, Any?>) =
            log.v(tag, msg, *params)

    /**
     * 使用 DEBUG 级别输出日志。
     */
    @JvmStatic
    fun d(tag: String?, msg: String?, vararg params: Pair<String, Any?>) =
            log.d(tag, msg, *params)

    /**
     * 使用 INFO 级别输出日志。
     */
    @JvmStatic
    fun i(tag: String?, msg: String?, vararg params: Pair<String, Any?>) =
            log.i(tag, msg, *params)

    /**
     * 使用 WARN 级别输出日志。
     */
    @JvmStatic
    fun w(tag: String?, msg: String?, vararg params: Pair<String, Any?>) =
            log.w(tag, msg, *params)

    /**
     * 使用 ERROR 级别输出日志。
     */
    @JvmStatic
    fun e(tag: String?, msg: String?, vararg params: Pair<String, Any?>) =
            log.e(tag, msg, *params)

    /**
     * 是否已经通过 [updateUserLogger] 设置了自定义的 [IUserLogger]。
     */
    @JvmStatic
    var isUsingCustomLogger: Boolean = false
        /**
         * Only updateUserLogger changes this, and it tracks only whether the last argument was
         * non-null.
         */
        private set

}
