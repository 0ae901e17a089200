/*
 * Normalizes header log ids, field keys and field values for messages.
 */
@file:JvmName("KmpALogKt")

package com.bytedance.trae.kmp.log

fun Map<String, String>.logIdOrUnavailable(): String {
    return entries
        .firstOrNull { it.key.equals("x-tt-logid", ignoreCase = true) }
        ?.value
        ?.takeIf(String::isNotBlank)
        ?: "unavailable"
}

/**
 * Each character other than a letter, digit or underscore becomes an underscore, so http-code
 * becomes http_code.
 */
internal fun String.logKey(): String = replace(Regex("""[^A-Za-z0-9_]"""), "_")

internal fun String.logValue(): String {
    // Collapses whitespace runs to one space, trims, then keeps 2048 characters.
    return replace(Regex("""[\r\n\t]+"""), " ")
        .replace(Regex("""\s+"""), " ")
        .trim()
        .take(MAX_LOG_VALUE_LENGTH)
}

private const val MAX_LOG_VALUE_LENGTH = 2048
