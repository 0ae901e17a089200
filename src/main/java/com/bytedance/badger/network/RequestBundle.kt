package com.bytedance.badger.network

/**
 * HTTP 请求数据包
 */
data class RequestBundle(
    val url: String,
    val headers: List<Pair<String, String>>,
    val body: Map<String, String>
)
