/*
 * Serializable request describing an HTML path to open, with its source, title, and conversation
 * and CLI identifiers.
 */
package com.bytedance.trae.kmp.artifacts.html

import kotlinx.serialization.Serializable

/**
 * Defaulted properties may be omitted when decoding: message and turn fields become null, entry
 * becomes "conversation", and sharing stays off.
 */
@Serializable
data class RawHtmlPathOpenRequest(
    val source: RawHtmlPathSource,
    val path: String,
    val title: String,
    val conversationId: String,
    val cliConversationId: String,
    val cliType: String,
    val messageId: String? = null,
    val messageIndex: Int? = null,
    val turnId: String? = null,
    val entry: String = "conversation",
    val shareEnabled: Boolean = false,
)
