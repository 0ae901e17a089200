package com.bytedance.trae.conversation.network

/**
 * The coffee-coupon backend's response envelope: business code, message and payload.
 */
data class RemoteResponse<T>(
    val code: Long = 0L,
    val msg: String? = null,
    val data: T? = null,
)
