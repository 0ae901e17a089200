/*
 * Serializable request body that carries a conversation id, sent as conversation_id, and a share
 * target.
 */
package com.bytedance.trae.kmp.artifacts.html

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class LocalShareRequest(
    @SerialName("conversation_id") val conversationId: String,
    val target: String
)
