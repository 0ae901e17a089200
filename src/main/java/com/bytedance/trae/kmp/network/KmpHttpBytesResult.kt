/*
 * Carries a raw response: body bytes, status, headers and any error.
 */
package com.bytedance.trae.kmp.network

data class KmpHttpBytesResult(
    val bytes: ByteArray?,
    val statusCode: Int,
    val statusMessage: String,
    val headers: Map<String, String>,
    val error: Throwable?,
)
