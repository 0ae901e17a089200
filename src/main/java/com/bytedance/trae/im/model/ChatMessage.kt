package com.bytedance.trae.im.model

import com.google.gson.annotations.SerializedName

/** A conversation message as the message list endpoint returns it; JSON-valued fields stay text. */
data class ChatMessage(
    @SerializedName("session_id") val sessionId: String? = null,
    @SerializedName("message_id") val messageId: String? = null,
    @SerializedName("turn_id") val turnId: String? = null,
    @SerializedName("role") val role: String? = null,
    @SerializedName("message_index") val messageIndex: Int? = null,
    @SerializedName("reply_to_message_id") val replyToMessageId: String? = null,
    @SerializedName("user_message_context") val userMessageContext: String? = null,
    @SerializedName("error") val error: String? = null,
    @SerializedName("agent_type") val agentType: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("model_smart_selection_meta") val modelSmartSelectionMeta: String? = null,
    @SerializedName("task_id") val taskId: String? = null,
    @SerializedName("content") val content: String? = null,
    @SerializedName("status") val status: String? = null,
    /** An agent reply's plan items: its tool calls, the finish tool's summary among them. */
    @SerializedName("plan_items") val planItems: List<ParsedPlanItem>? = null,
)
