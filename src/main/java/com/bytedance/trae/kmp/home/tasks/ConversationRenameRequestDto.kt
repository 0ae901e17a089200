/*
 * Serializable body pairing a conversation id, keyed conversation_id, with its new title.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConversationRenameRequestDto(
    @SerialName("conversation_id") val conversationId: String,
    val title: String
)
