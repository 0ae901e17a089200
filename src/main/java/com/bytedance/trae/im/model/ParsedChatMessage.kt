package com.bytedance.trae.im.model

import com.google.gson.JsonObject

/** A conversation message as the app keeps it locally, its JSON fields parsed. */
data class ParsedChatMessage(
    val messageId: String,
    val role: String,
    val sessionId: String? = null,
    val turnId: String? = null,
    val messageIndex: Int = 0,
    val replyToMessageId: String? = null,
    val userMessageContext: JsonObject? = null,
    val error: Error? = null,
    val agentType: String? = null,
    val createdAt: Long = 0L,
    val modelSmartSelectionMeta: ModelSmartSelectionMeta? = null,
) {
    data class Error(val code: String?, val message: String?)

    data class ModelSmartSelectionMeta(val configName: String?, val mode: String?)
}
