package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * The conversation a rename returns, kept as raw JSON so it can become a patch.
 */
@Serializable
internal data class ConversationMutationDataDto(
    val conversation: JsonObject? = null,
)
