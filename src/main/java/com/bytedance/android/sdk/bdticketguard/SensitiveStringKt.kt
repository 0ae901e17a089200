/*
 * Null-aware emptiness checks and a wrapping helper for SensitiveString; the checks read the raw
 * value, and a null receiver counts as empty or blank.
 */
@file:JvmName("SensitiveStringKt")

package com.bytedance.android.sdk.bdticketguard

fun SensitiveString?.isNullOrEmpty(): Boolean {
    return this == null || this.value.isEmpty()
}

fun SensitiveString?.isNullOrBlank(): Boolean {
    return this == null || this.value.isBlank()
}

fun SensitiveString?.isNotNullOrEmpty(): Boolean {
    return this != null && this.value.isNotEmpty()
}

fun String.toSensitiveString(): SensitiveString {
    return SensitiveString(this)
}
