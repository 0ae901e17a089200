/*
 * Carries a conversation's feedback metadata; every field is nullable and defaults to null, so any
 * value that cannot be found stays absent.
 */
package com.bytedance.trae.conversation.feedback

data class FeedbackConversationInfo(
    val sessionId: String? = null,
    val model: String? = null,
    val modelStrategy: String? = null,
    val replyToMessageId: String? = null,
    val errorCode: String? = null,
    val errorMessage: String? = null,
    val agentType: String? = null,
)
