/*
 * Immutable record of one HTTP request's path, duration, result code, message and headers.
 */
package com.bytedance.trae.kmp.network

data class KmpHttpRequestEvent(
    val path: String,
    val costTimeMs: Long,
    val code: Long,
    val message: String,
    val headers: Map<String, String>
)
