/*
 * Holds one formatted log message with its level and tag.
 */
package com.bytedance.trae.kmp.log

data class KmpALogEntry(
    val level: KmpALogLevel,
    val tag: String,
    val message: String,
)
