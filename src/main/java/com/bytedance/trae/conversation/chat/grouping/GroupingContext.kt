package com.bytedance.trae.conversation.chat.grouping

/**
 * Grouping Context
 * Encapsulates main agent run ID and message status for grouping purposes.
 *
 * @property mainAgentRunId The agent_run_id of the main agent
 * @property messageStatus The status of the message
 * @property isHistory Whether this is a historical message vs streaming message
 * @property isLatestTurn Whether this message is from the latest turn
 * @property isStreaming Whether this message is currently streaming
 */
data class GroupingContext(
    val mainAgentRunId: String,
    val messageStatus: String?,
    val isHistory: Boolean,
    val isLatestTurn: Boolean = true,
    val isStreaming: Boolean = false
)
