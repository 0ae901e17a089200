package com.bytedance.trae.kmp.artifacts.artifact

import kotlinx.serialization.Serializable

/** The conversation an artifact belongs to; empty when it belongs to none. */
@Serializable
data class ArtifactRequestContext(
    val conversationId: String = "",
    val messageId: String? = null,
    val cliConversationId: String = "",
    val cliType: String = "",
)
