package com.bytedance.trae.conversation.tracker

/**
 * Shared fields carried across a full share flow.
 */
data class ShareTrackingContext(
    val shareTraceId: String,
    val conversationId: String,
    val conversationPath: String,
)
