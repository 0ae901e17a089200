/*
 * Decodes a response pairing a numeric code with a chat session payload; a missing data field
 * decodes to null.
 */
package com.bytedance.trae.kmp.artifacts.artifact

import kotlinx.serialization.Serializable

@Serializable
internal data class ChatSessionEnvelope(
    val code: Long,
    val data: ChatSessionDto? = null,
)
