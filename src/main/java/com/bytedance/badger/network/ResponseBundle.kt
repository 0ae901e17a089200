package com.bytedance.badger.network

/**
 * HTTP 响应数据包
 */
data class ResponseBundle(
    val isSuccess: Boolean,
    val status: Int,
    val headers: List<Pair<String, String>>,
    val body: String
)
