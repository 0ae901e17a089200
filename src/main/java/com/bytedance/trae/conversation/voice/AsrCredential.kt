/*
 * Holds an ASR token with its expiry, endpoint details and request config.
 */
package com.bytedance.trae.conversation.voice

data class AsrCredential(
    val token: String,
    val expiresAt: Long,
    val appKey: String,
    val webSocketUrl: String,
    val resourceId: String,
    val requestConfig: AsrRequestConfig
)
