/*
 * Request body for polling artifact status, pairing the taskId from prepare with its conversation
 * id.
 */
package com.bytedance.trae.conversation.chat.share

import com.google.gson.annotations.SerializedName

data class LocalConversationArtifactsStatusRequest(
    @SerializedName("task_id")
    val taskId: String,
    @SerializedName("conversation_id")
    val conversationId: String
)
