/*
 * Request body for a V2 raw HTML preview, with snake_case JSON keys for the ids and a nested
 * context object.
 */
package com.bytedance.trae.kmp.artifacts.html

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * downloadType defaults to "files" when the caller leaves it out.
 */
@Serializable
internal data class RawHtmlPreviewV2RequestDto(
    val path: String,
    @SerialName("conversation_id")
    val conversationId: String,
    @SerialName("message_id")
    val messageId: String,
    @SerialName("download_type")
    val downloadType: String = "files",
    val context: RawHtmlPreviewV2ContextDto,
)
