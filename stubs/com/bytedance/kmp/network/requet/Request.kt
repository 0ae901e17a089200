// Stand-in for the maker's shared-code network SDK: a request ready to send.
package com.bytedance.kmp.network.requet

class Request(
    val url: String,
    val method: String,
    val headers: Map<String, String>,
    val body: RequestBody? = null,
)

class RequestBody(val bytes: ByteArray, val contentType: String?)

fun String.toRequestBody(contentType: String?): RequestBody = RequestBody(encodeToByteArray(), contentType)
