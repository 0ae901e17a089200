/*
 * String helpers for logging: masking the middle of any value, grouping digits with commas,
 * indenting with tabs, and null-safe comparisons.
 */
package com.bytedance.sdk.account.utils

import kotlin.math.max
import kotlin.math.min

/**
 * 保留首尾各最多maxUnmaskedLength个字符，中间用*替换
 * 最多处理2^31个字符
 */
@JvmOverloads
fun Any?.toMaskedString(maxUnmaskedLength: Int = 4): String {
    return when {
        // null becomes "null" and an empty string stays "", so neither is masked.
        this == null || this == "" -> {
            "$this"
        }

        else -> when (this) {
            is SensitiveString -> value.toMaskedString(maxUnmaskedLength)
            is ByteArray -> toHexString().toMaskedString()
            else -> {
                val s = toString()
                val length = s.length
                // Strings of length maxUnmaskedLength or less are fully starred, so "abcd" becomes
                // "****".
                if (length <= maxUnmaskedLength) {
                    "*".repeat(length)
                } else {
                    // The head keeps at most a third of the string and the tail at most the last
                    // third. For example, "abcdefghij" with 4 gives head = min(4, 3) = 3 and
                    // tailStart = max(6, 6) = 6, producing "abc***ghij".
                    val head = min(maxUnmaskedLength, length / 3)
                    val tailStart = max(length - maxUnmaskedLength, length * 2 / 3)
                    val sb = StringBuilder(length)
                    for (i in s.indices) {
                        when {
                            i < head -> sb.append(s[i])
                            i < tailStart -> sb.append('*')
                            else -> sb.append(s[i])
                        }
                    }
                    sb.toString()
                }
            }
        }
    }
}

/**
 * 每三位数字插入一个逗号
 */
fun Long.formatWithCommas(): String {
    // Negative numbers are also below 1000, so they return unformatted.
    if (this < 1000) {
        return toString()
    }
    val sb = StringBuilder(20)
    var n = this
    var i = 0
    // Digits are appended from least significant up, with a comma before every fourth digit, and
    // the result is then reversed. For example, 1234567 builds "765,432,1", which reverses to
    // "1,234,567".
    while (n != 0L) {
        if (i > 0 && i % 3 == 0) {
            sb.append(',')
        }
        sb.append(n % 10)
        n /= 10
        i++
    }
    return sb.reverse().toString()
}

/**
 * 每三位数字插入一个逗号
 */
fun Int.formatWithCommas(): String {
    if (this < 1000) {
        return toString()
    }
    val sb = StringBuilder(20)
    var n = this
    var i = 0
    while (n != 0) {
        if (i > 0 && i % 3 == 0) {
            sb.append(',')
        }
        sb.append(n % 10)
        n /= 10
        i++
    }
    return sb.reverse().toString()
}

inline fun String?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()

inline fun Any?.prependTabs(): String {
    // Every line gets a leading tab. trim then drops the first line's tab and any trailing
    // whitespace.
    return toString().lines().joinToString("\n") {
        "\t$it"
    }.trim()
}

fun equalsIgnoreCase(a: String?, b: String?): Boolean {
    return when {
        a == null && b == null -> true
        // Identical references, including the same string, return true without a character
        // comparison.
        a === b -> true
        a == null || b == null -> false
        else -> a.equals(b, ignoreCase = true)
    }
}
