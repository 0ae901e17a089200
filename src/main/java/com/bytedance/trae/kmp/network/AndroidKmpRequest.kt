/*
 * Plain request description passed to a factory; queries default empty, body and content type
 * null.
 */
package com.bytedance.trae.kmp.network

data class AndroidKmpRequest(
    val url: String,
    val method: String,
    val headers: Map<String, String>,
    val queries: Map<String, String> = emptyMap(),
    val body: String? = null,
    val contentType: String? = null,
)
