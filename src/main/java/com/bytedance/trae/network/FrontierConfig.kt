package com.bytedance.trae.network

/** Frontier WebSocket connection configuration */
data class FrontierConfig(
    val productId: Int,
    val appId: Int,
    val appKey: String,
    val url: String
) {
    /** Check if config is valid for making a real connection */
    fun isConnectable(): Boolean = productId > 0 && appKey.isNotEmpty() && url.isNotEmpty()
}
