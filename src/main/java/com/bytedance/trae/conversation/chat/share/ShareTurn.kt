package com.bytedance.trae.conversation.chat.share

/**
 * One server turn shown as one selectable item in share-select mode.
 */
data class ShareTurn(
    val userMessageId: String,
    val assistantMessageId: String,
    val turnId: String,
    val messageIds: Set<String> = setOf(userMessageId, assistantMessageId),
    val isShareable: Boolean = true
)
