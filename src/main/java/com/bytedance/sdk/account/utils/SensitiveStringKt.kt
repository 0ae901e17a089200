/*
 * Null-aware empty and blank checks for SensitiveString, plus a helper that wraps a String.
 */
package com.bytedance.sdk.account.utils

fun String.toSensitiveString() = SensitiveString(this)
fun SensitiveString?.isNullOrBlank(): Boolean {
    return this == null || isBlank()
}

fun SensitiveString?.isNullOrEmpty(): Boolean {
    return this == null || isEmpty()
}

inline fun SensitiveString?.isNotNullOrEmpty(): Boolean {
    return this != null && isNotEmpty()
}
