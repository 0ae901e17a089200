/*
 * Typed HTTP outcome that keeps the parsed data alongside the raw body, status, headers and any
 * error.
 */
package com.bytedance.trae.kmp.network

data class KmpHttpResult<T>(
    val data: T?,
    val rawBody: String?,
    val statusCode: Int,
    val statusMessage: String,
    val headers: Map<String, String>,
    val error: Throwable?
)
