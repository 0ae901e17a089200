/*
 * Serializable request body listing targets within a conversation, with snake_case JSON keys.
 */
package com.bytedance.trae.kmp.artifacts.html

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoding, an omitted messageId becomes null and an omitted checkExist becomes true.
 */
@Serializable
internal data class RawHtmlPrepareRequestDto(
    val targets: List<String>,
    @SerialName("conversation_id")
    val conversationId: String,
    @SerialName("message_id")
    val messageId: String? = null,
    @SerialName("check_exist")
    val checkExist: Boolean = true,
)
