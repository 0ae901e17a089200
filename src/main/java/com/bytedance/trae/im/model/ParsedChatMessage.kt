/*
 * Local form of a chat message, where content is a String for a user and a ParsedTaskContent for
 * an agent reply. The getters below cast or parse it on each read and store nothing. The
 * companion's normalizeToMillis turns server times in seconds into milliseconds.
 */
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
    val conversationId: String? = null,
    val taskId: String? = null,
    /** The user's text, or for an agent reply its [ParsedTaskContent]. */
    val content: Any? = null,
    val parts: List<MessagePart>? = null,
    val timestamp: Long = 0L,
    val intelligentAgent: String? = null,
    val isPending: Boolean = false,
    val status: String? = null,
    val parentId: String? = null,
    val riskTag: String? = null,
    /** Loaded from the server's history rather than received in this session. */
    val isHistory: Boolean = false,
    /** When the reply finished, where known. */
    val chatEndTime: Long? = null,
) {
    /**
     * The as? cast gives null when content is the user's text, null, or any other type.
     */
    val taskContent: ParsedTaskContent? get() = content as? ParsedTaskContent

    /** A user message's text as it was sent. */
    val userContent: String? get() = content as? String

    /** A user message's parts: those it came with, else its text read as the JSON list the input sends. */
    val query: List<MessagePart>? get() = parts ?: userContent?.let(MessagePartNormalizer::parseQuery)

    /**
     * Returns createdAt unchanged; normalizeToMillis is not applied here.
     */
    val chatStartTime: Long get() = createdAt

    /**
     * Exact, case-sensitive match, so "Assistant" is not an assistant message.
     */
    fun isAssistantMessage(): Boolean = role == "assistant"

    /**
     * Same exact match as isAssistantMessage; a role that is neither user nor assistant fails
     * both.
     */
    val isUserMessage: Boolean get() = role == "user"

    data class Error(val code: String?, val message: String?)

    data class ModelSmartSelectionMeta(val configName: String?, val mode: String?)

    /**
     * Values from 1 up to 999_999_999_999 are scaled, so 1_700 becomes 1_700_000. Zero, negative
     * values and anything from 1_000_000_000_000 up are returned unchanged.
     */
    companion object {
        /** A time below 1e12 is in seconds; it comes back in milliseconds. */
        fun normalizeToMillis(time: Long): Long = if (time in 1 until 1_000_000_000_000L) time * 1000 else time
    }
}
