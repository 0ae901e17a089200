package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * The answer to a pin or unpin: the pinned state, its time, and the conversation as raw JSON.
 */
@Serializable
internal data class ConversationPinDataDto(
    val conversation: JsonObject? = null,
    @SerialName("is_pinned") val isPinned: Boolean? = null,
    @SerialName("pinned_at") val pinnedAt: String? = null,
)
