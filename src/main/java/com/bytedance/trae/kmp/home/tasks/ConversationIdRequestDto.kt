/*
 * Wraps one required conversation id, serialized under the snake_case key conversation_id.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ConversationIdRequestDto(
    @SerialName("conversation_id") val conversationId: String
)
