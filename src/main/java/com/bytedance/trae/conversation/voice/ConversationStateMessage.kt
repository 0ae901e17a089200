package com.bytedance.trae.conversation.voice

import com.google.gson.JsonParser

/** The voice agent's conversation state (listening, thinking, speaking, …) as its room message carries it. */
data class ConversationStateMessage(
    val taskId: String,
    val userId: String,
    val roundId: Long,
    val stageCode: Int,
    val stageDescription: String,
) {
    companion object {
        /** Null for JSON that is not a state message. */
        fun parse(json: String): ConversationStateMessage? = runCatching {
            val root = JsonParser.parseString(json).asJsonObject
            val stage = root.getAsJsonObject("Stage") ?: return null
            ConversationStateMessage(
                taskId = root.get("TaskId")?.asString.orEmpty(),
                userId = root.get("UserID")?.asString.orEmpty(),
                roundId = root.get("RoundID")?.asLong ?: 0L,
                stageCode = stage.get("Code")?.asInt ?: 0,
                stageDescription = stage.get("Description")?.asString.orEmpty(),
            )
        }.getOrNull()
    }
}
