/*
 * Derives feedback metadata from a conversation's messages. It picks the newest assistant message
 * and the user message that assistant replied to, then parses their JSON string fields with Gson.
 * Each field is taken from the assistant first and falls back to the user message. Malformed or
 * non-object JSON yields null instead of throwing, and blank strings count as missing.
 */
@file:JvmName("FeedbackConversationInfoKt")

package com.bytedance.trae.conversation.feedback

import com.bytedance.trae.im.model.ChatMessage
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

fun feedbackConversationInfo(
    conversationId: String,
    messages: List<ChatMessage>,
): FeedbackConversationInfo {
    // createdAt is compared as a number; a null or unparsable timestamp sorts lowest, so "200"
    // beats both "100" and "abc".
    val latestAssistant =
        messages
            .asSequence()
            .filter { it.role == "assistant" }
            .maxByOrNull { it.createdAt?.toLongOrNull() ?: Long.MIN_VALUE }
    // Matched on the assistant's replyToMessageId; a null id never matches, so when there is no
    // assistant there is no user message either.
    val originalUserMessage =
        messages.firstOrNull {
            it.role == "user" &&
                latestAssistant?.role == "assistant" &&
                it.messageId != null &&
                it.messageId == latestAssistant.replyToMessageId
        }
    val userContext = jsonObject(latestAssistant?.userMessageContext)
    val originalUserContext = jsonObject(originalUserMessage?.userMessageContext)
    val smartSelection = jsonObject(latestAssistant?.modelSmartSelectionMeta)
    val originalSmartSelection = jsonObject(originalUserMessage?.modelSmartSelectionMeta)
    val error = jsonObject(latestAssistant?.error)

    return FeedbackConversationInfo(
        sessionId = conversationId,
        model =
            userContext?.obj("model_info")?.string("model_name")
                ?: originalUserContext?.obj("model_info")?.string("model_name")
                ?: smartSelection?.string("config_name")
                ?: originalSmartSelection?.string("config_name"),
        modelStrategy =
            smartSelection?.string("mode")
                ?: originalSmartSelection?.string("mode"),
        replyToMessageId = latestAssistant?.replyToMessageId.nullIfBlank(),
        errorCode = error?.string("code"),
        errorMessage = error?.string("message"),
        agentType = latestAssistant?.agentType.nullIfBlank() ?: originalUserMessage?.agentType.nullIfBlank(),
    )
}

private fun jsonObject(json: String?): JsonObject? =
    runCatching { json?.let { JsonParser.parseString(it)?.takeIf(JsonElement::isJsonObject)?.asJsonObject } }
        .getOrNull()

private fun JsonObject.obj(key: String): JsonObject? =
    get(key)?.takeIf(JsonElement::isJsonObject)?.asJsonObject

/**
 * Booleans are rejected but numbers come back as text, so a code of 42 becomes "42".
 */
private fun JsonObject.string(key: String): String? =
    get(key)?.takeIf { it.isJsonPrimitive && !it.asJsonPrimitive.isBoolean }?.asString.nullIfBlank()

private fun String?.nullIfBlank(): String? = if (isNullOrBlank()) null else this
