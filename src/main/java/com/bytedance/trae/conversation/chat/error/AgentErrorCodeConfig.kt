package com.bytedance.trae.conversation.chat.error

/**
 * Agent error code configuration
 *
 * Describes how an error code is shown: its level, string resource and default message.
 */
data class AgentErrorCodeConfig(
    val level: AgentErrorLevel,
    val stringResId: Int?,
    val defaultMessage: String,
    /**
     * Whether the origin error message should be used.
     */
    val useOriginMessage: Boolean = false,
)
