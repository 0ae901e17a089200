package com.bytedance.trae.conversation.chat.error

/**
 * TOC credits error display override
 */
data class TocCreditsErrorOverride(
    val messageResId: Int,
    val titleResId: Int,
    val level: AgentErrorLevel,
    val showInfoIcon: Boolean   // Whether to show info icon
)
