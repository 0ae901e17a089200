/*
 * Serializable chat session reply with an optional title and an optional preview URL read from the
 * preview_url key.
 */
package com.bytedance.trae.kmp.artifacts.html

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ChatSessionResponse(
    val title: String? = null,
    @SerialName("preview_url")
    val previewUrl: String? = null,
)
