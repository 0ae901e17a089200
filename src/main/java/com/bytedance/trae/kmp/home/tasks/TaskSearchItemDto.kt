/*
 * Models one search hit decoded from JSON, a conversation with an optional matching message, and
 * converts it to the domain TaskSearchItem; domain() rejects hits without a usable conversation
 * id.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload missing any key still decodes; all timestamps, even
 * the millisecond one, stay strings.
 */
@Serializable
internal data class TaskSearchItemDto(
    @SerialName("conversation_id") val conversationId: String = "",
    @SerialName("conversation_title") val conversationTitle: String = "",
    @SerialName("cli_id") val cliId: String? = null,
    @SerialName("conversation_updated_at") val conversationUpdatedAt: String? = null,
    @SerialName("message_id") val messageId: String? = null,
    @SerialName("message_role") val messageRole: String? = null,
    @SerialName("reply_to_message_id") val replyToMessageId: String? = null,
    @SerialName("message_content") val messageContent: String? = null,
    @SerialName("message_created_at") val messageCreatedAt: String? = null,
    @SerialName("message_created_at_ms") val messageCreatedAtMs: String? = null,
) {
    fun domain(): TaskSearchItem? {
        // A missing or whitespace-only id, such as "  ", yields null; every other field passes
        // through unchanged, even a blank title.
        if (conversationId.isBlank()) return null
        return TaskSearchItem(
            conversationId = conversationId,
            conversationTitle = conversationTitle,
            cliId = cliId,
            messageId = messageId,
            messageRole = messageRole,
            replyToMessageId = replyToMessageId,
            messageContent = messageContent,
            messageCreatedAt = messageCreatedAt,
            messageCreatedAtMs = messageCreatedAtMs,
            conversationUpdatedAt = conversationUpdatedAt,
        )
    }
}
