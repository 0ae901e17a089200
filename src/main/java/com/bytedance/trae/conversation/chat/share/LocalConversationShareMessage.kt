/*
 * Gson-mapped record of one conversation message in a share, with snake_case JSON keys. Content
 * and query stay as raw JSON trees, so their shape is not fixed here. In Kotlin, only messageId,
 * role, messageIndex and createdAt must be given, and every other field defaults to null.
 */
package com.bytedance.trae.conversation.chat.share

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class LocalConversationShareMessage(
    @SerializedName("message_id")
    val messageId: String,
    @SerializedName("turn_id")
    val turnId: String? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("message_type")
    val messageType: String? = null,
    @SerializedName("role")
    val role: String,
    @SerializedName("message_index")
    val messageIndex: Int,
    @SerializedName("content")
    val content: JsonElement? = null,
    @SerializedName("query")
    val query: JsonElement? = null,
    @SerializedName("reply_to_message_id")
    val replyToMessageId: String? = null,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("agent_type")
    val agentType: String? = null
)
