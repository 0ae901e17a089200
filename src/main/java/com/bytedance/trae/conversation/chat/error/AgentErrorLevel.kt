package com.bytedance.trae.conversation.chat.error

/**
 * Simplified agent error level
 */
enum class AgentErrorLevel {
    /**
     * Declaration order sets ordinal and compareTo, so reordering changes both.
     */
    ERROR,

    WARN,

    INFO
}
