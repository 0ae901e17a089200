/*
 * Unparsed transport result; rawBytes is optional and defaults to null alongside the nullable text
 * body.
 */
package com.bytedance.trae.kmp.network

internal data class KmpRawHttpResult(
    val rawBody: String?,
    val rawBytes: ByteArray? = null,
    val statusCode: Int,
    val statusMessage: String,
    val headers: Map<String, String>,
    val error: Throwable?
)
