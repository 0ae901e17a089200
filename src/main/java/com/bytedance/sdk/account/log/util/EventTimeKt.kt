/*
 * Inserts a comma every three digits by appending digits backwards, then reversing the builder,
 * e.g. 1234567 becomes "1,234,567".
 */
@file:JvmName("EventTimeKt")

package com.bytedance.sdk.account.log.util

internal fun Long.formatWithCommas(): String {
    val s = toString()
    return buildString {
        var t = 0
        for (i in s.length - 1 downTo 0) {
            if (t != 0 && t % 3 == 0) {
                append(',')
            }
            append(s[i])
            t++
        }
        reverse().toString()
    }
}
