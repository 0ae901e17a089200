/*
 * Formats and parses the "[code] text" messages used by the coded exceptions. describeError
 * rebuilds a message from an exception's code, class name and text, and mainThreadSnapshot adds
 * main-thread state to timeout reports.
 */
package com.bytedance.badger.devicefp1

import android.os.Looper

object ErrorFormatter {
    /**
     * For example, "  [-2001] x" gives -2001. "[]" gives null because the closing bracket must
     * come after at least one character, and "[ab]" gives null because the text is not a number.
     */
    private fun parseBracketCode(message: String): Int? {
        val trimmed = message.trimStart()
        if (!trimmed.startsWith("[")) {
            return null
        }
        val endIndex = trimmed.indexOf(']')
        if (endIndex <= 1) {
            return null
        }
        return trimmed.substring(1, endIndex).toIntOrNull()
    }

    /**
     * For example, "[-2001] bind failed" gives "bind failed", and text without a leading bracket
     * is returned trimmed.
     */
    private fun stripBracketPrefix(message: String): String {
        val trimmed = message.trim()
        if (!trimmed.startsWith("[")) {
            return trimmed
        }
        val endIndex = trimmed.indexOf(']')
        if (endIndex <= 0) {
            return trimmed
        }
        return trimmed.substring(endIndex + 1).trim()
    }

    /**
     * Prefers the code exposed by the exception itself, then a bracketed code in the message, and
     * falls back to -2999.
     */
    fun errorCode(error: Throwable?): Int {
        return (error as? VersionProvider)?.version
            ?: parseBracketCode(error?.message.orEmpty())
            ?: -2999
    }

    /**
     * Errors from reading the thread are caught and turned into a snapshot_error string, so
     * building an error message never throws.
     */
    fun mainThreadSnapshot(maxFrames: Int): String {
        return runCatching {
            val mainThread = Looper.getMainLooper().thread
            val stackExcerpt = mainThread.stackTrace
                .take(maxFrames)
                .joinToString(
                    separator = " <- ",
                    transform = { "${it.className}.${it.methodName}:${it.lineNumber}" }
                )
            "main_thread{name=${mainThread.name},id=${mainThread.id},state=${mainThread.state}," +
                "priority=${mainThread.priority},alive=${mainThread.isAlive},stack=$stackExcerpt}"
        }.getOrElse {
            "main_thread{snapshot_error=${it.javaClass.name}:${it.message.orEmpty()}}"
        }
    }

    fun formatCodedMessage(version: Int, message: String): String {
        // The outer trim removes the trailing space when the message is blank; for example,
        // version 5 with "  " gives "[5]".
        return "[$version] ${message.trim()}".trim()
    }

    fun describeError(error: Throwable): String {
        return formatCodedMessage(
            version = errorCode(error),
            message = "${error.javaClass.name} ${stripBracketPrefix(error.message.orEmpty())}"
        )
    }
}
