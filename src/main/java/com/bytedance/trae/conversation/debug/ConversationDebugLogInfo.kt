/*
 * Holds the debug log fields for a conversation message in read-only properties; only
 * cliConversationId and voiceDiscussion have defaults, so callers may omit them.
 */
package com.bytedance.trae.conversation.debug

data class ConversationDebugLogInfo(
    val createdAt: Long,
    val messageId: String,
    val replyToMessageId: String,
    val sessionId: String,
    val cliConversationId: String = "",
    val deviceId: String,
    val userId: String,
    val location: String,
    val voiceDiscussion: VoiceDiscussionDebugLogInfo? = null,
)
