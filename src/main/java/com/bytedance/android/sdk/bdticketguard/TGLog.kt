/*
 * Sends SDK logs to the current TicketGuardInnerFrameWork manager's logger, or DEFAULT_LOGGER when
 * there is none, with "BDTicketGuard/" put before each tag. Every level method goes through
 * logInternal, which passes the level and throwable only to an ITicketGuardLogger. Other loggers
 * get only the tag and message.
 */
package com.bytedance.android.sdk.bdticketguard

import android.util.Log

internal object TGLog {
    /**
     * The logger is looked up again on each access, so a manager that is set or replaced later
     * takes effect at once.
     */
    private val logger: ILogger
        get() {
            val manager = TicketGuardInnerFrameWork.manager
            return manager?.logger ?: DEFAULT_LOGGER
        }

    private fun withModuleTag(tag: String): String {
        val prefix = "BDTicketGuard"
        return "$prefix/$tag"
    }

    private fun getStackTraceLog(throwable: Throwable?): String {
        return throwable?.let {
            "\n" + Log.getStackTraceString(it)
        } ?: ""
    }

    private fun logInternal(level: Int, tag: String, msg: String, tr: Throwable? = null) {
        logger.apply {
            if (this is ITicketGuardLogger) {
                log(level, withModuleTag(tag), msg, tr)
            } else {
                log(withModuleTag(tag), msg)
            }
        }
    }

    fun d(tag: String, msg: String) {
        logInternal(Log.DEBUG, tag, msg)
    }

    fun i(tag: String, msg: String) {
        logInternal(Log.INFO, tag, msg)
    }

    fun w(tag: String, msg: String, tr: Throwable?) {
        logInternal(Log.WARN, tag, msg, tr)
    }

    fun w(tag: String, msg: String) {
        logInternal(Log.WARN, tag, msg)
    }

    fun e(tag: String, msg: String, tr: Throwable?) {
        logInternal(Log.ERROR, tag, msg, tr)
    }

    fun e(tag: String, msg: String) {
        logInternal(Log.ERROR, tag, msg)
    }

    fun summarizeException(e: Throwable?): String {
        if (e == null) return ""
        // Follows the cause chain recursively and skips a cause that is the exception itself. For
        // example, IOException "x" caused by IllegalStateException "y" gives "java.io.IOException:
        // x, cause: [java.lang.IllegalStateException: y]".
        return StringBuilder()
            .append(e::class.java.name)
            .append(e.message?.let { ": $it" } ?: "")
            .append(e.cause?.takeIf { it != e }?.run {
                ", cause: [${summarizeException(this)}]"
            } ?: "")
            .toString()
    }
}
