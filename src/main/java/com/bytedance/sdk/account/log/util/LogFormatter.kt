/*
 * Renders any value as readable, possibly multi-line text for logs. formatLogParams writes one
 * "key = value" line per pair. Each value is first turned into text by toLoggableString, then
 * withIndent shifts its extra lines so they sit under the value's first character.
 * toLoggableString recurses into maps, collections and bundles, indenting nested multi-line
 * results the same way, so deeper nesting shows as growing indentation.
 */
package com.bytedance.sdk.account.log.util

import android.os.Bundle
import android.util.Log
import java.util.Arrays
import org.json.JSONArray
import org.json.JSONObject

internal object LogFormatter {

    /**
     * Printed in place of a map value, bundle value or collection element that is the container
     * itself, which would otherwise recurse without end.
     */
    private const val NOTE_SELF_REFERENCE = "<Self Reference!>"

    fun formatLogParams(params: Array<out Pair<String, Any?>>): String {
        val sb = StringBuilder()
        for ((key, value) in params) {
            sb.append(key)
                .append(" = ")
                .append(value.toLoggableString().withIndent(key.length + " = ".length))
                .appendLine()
        }
        return sb.toString()
    }

    /**
     * Prefixes every line except the first with indentSpaces spaces and adds no trailing break; a
     * trailing "\n" leaves a last line of only spaces, e.g. "a\nb\n" with 2 becomes "a\n  b\n  ".
     */
    internal fun String.withIndent(indentSpaces: Int): String {
        if (!this.contains("\n")) {
            return this
        }
        val list = this.split("\n")
        val sb = StringBuilder()
        for (i in list.indices) {
            if (i != 0) {
                sb.append(" ".repeat(indentSpaces))
            }
            sb.append(list[i])
            if (i < list.size - 1) {
                sb.append("\n")
            }
        }
        return sb.toString()
    }

    fun Any?.toLoggableString(): String {
        return when (this) {
            is Array<*> -> {
                // Elements are printed with String.valueOf, so an array nested inside shows as
                // type and hash rather than its contents.
                Arrays.toString(this)
            }
            is IntArray -> {
                Arrays.toString(this)
            }
            is BooleanArray -> {
                Arrays.toString(this)
            }
            is CharArray -> {
                Arrays.toString(this)
            }
            is ByteArray -> {
                Arrays.toString(this)
            }
            is ShortArray -> {
                Arrays.toString(this)
            }
            is LongArray -> {
                Arrays.toString(this)
            }
            is FloatArray -> {
                Arrays.toString(this)
            }
            is DoubleArray -> {
                Arrays.toString(this)
            }
            is JSONObject -> {
                this.toString(2)
            }
            is JSONArray -> {
                this.toString(2)
            }
            is Map<*, *> -> {
                val sb = StringBuilder("{\n")
                for ((index, entry) in this.entries.withIndex()) {
                    val (k, v) = entry
                    sb.append("  ").append(k).append(" = ")
                    sb.append(if (v === this) NOTE_SELF_REFERENCE else v.toLoggableString().withIndent(2))
                        .append(if (index == this.entries.size - 1) "" else ",\n")
                }
                sb.append("\n}").toString()
            }
            is Collection<*> -> {
                // More than five elements go one per line with a two-space indent; five or fewer
                // stay on one line.
                if (this.size > 5) {
                    this.joinToString(", \n", "[\n", "\n]") { "  " + if (it === this) NOTE_SELF_REFERENCE else it.toLoggableString().withIndent(2) }
                } else {
                    this.joinToString(", ", "[", "]") { if (it === this) NOTE_SELF_REFERENCE else it.toLoggableString().withIndent(2) }
                }
            }
            is Throwable -> {
                Log.getStackTraceString(this)
            }
            is Bundle -> {
                val sb = StringBuilder("Bundle {\n")
                for ((index, key) in this.keySet().withIndex()) {
                    val v = this.get(key)
                    sb.append("  ").append(key).append(" = ")
                    sb.append(if (v === this) NOTE_SELF_REFERENCE else v.toLoggableString().withIndent(2))
                        .append(if (index == this.size() - 1) "" else ",\n")
                }
                sb.append("\n}").toString()
            }
            else -> this.toString()
        }
    }
}
