/*
 * Immutable holder of one automated task's identifiers and pin flags; only cliId may be null.
 */
package com.bytedance.trae.conversation

data class TaskDomainAutomationExecutionContext(
    val identity: String,
    val taskId: String,
    val source: String,
    val cliId: String?,
    val conversationId: String,
    val chatSessionId: String,
    val isPinned: Boolean,
    val supportsPin: Boolean,
)
