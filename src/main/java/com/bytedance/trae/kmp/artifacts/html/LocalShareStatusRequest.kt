/*
 * Serializable request body that reports a status for one share, with its ids sent as
 * conversation_id and share_id.
 */
package com.bytedance.trae.kmp.artifacts.html

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class LocalShareStatusRequest(
    @SerialName("conversation_id") val conversationId: String,
    @SerialName("share_id") val shareId: String,
    val status: String
)
