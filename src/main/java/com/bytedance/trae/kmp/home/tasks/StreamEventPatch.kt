/*
 * Extracts the conversation and task ids from a stream event payload, using the shared
 * conversationJson decoder.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class StreamEventPatch(
    @SerialName("conversation_id") val conversationId: String = "",
    @SerialName("task_id") val taskId: String = "",
) {
    companion object {
        /**
         * Returns null when decoding throws or when either id is blank. An absent id defaults to
         * an empty string, so it is rejected as well.
         */
        fun parse(payload: String): StreamEventPatch? = runCatching {
            conversationJson.decodeFromString<StreamEventPatch>(payload)
        }.getOrNull()
            ?.takeIf { it.conversationId.isNotBlank() && it.taskId.isNotBlank() }
    }
}
