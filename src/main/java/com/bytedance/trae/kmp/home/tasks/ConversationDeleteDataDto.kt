/*
 * Decodes a delete result in which the conversation_id and deleted fields may each be absent,
 * leaving that field null.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ConversationDeleteDataDto(
    @SerialName("conversation_id")
    val conversationId: String? = null,
    val deleted: Boolean? = null,
)
