/*
 * Decodes a chat session keeping only its sandbox, which is null when absent.
 */
package com.bytedance.trae.kmp.artifacts.artifact

import kotlinx.serialization.Serializable

@Serializable
internal data class ChatSessionDto(
    val sandbox: ChatSessionSandboxDto? = null,
)
