/*
 * One row of the task list, a conversation or an automation per kind, with its backing
 * conversation or definition attached when present. Flags default to available, online and no
 * extra actions; sortTimeMillis defaults to Long.MIN_VALUE, which sorts before any real time in
 * ascending order.
 */
package com.bytedance.trae.kmp.home.tasks

data class TaskListItem(
    val identity: String,
    val kind: TaskListItemKind,
    val title: String,
    val cliId: String?,
    val cliType: String?,
    val mode: String,
    val isPinned: Boolean,
    val pinnedAt: String?,
    val createdAt: String,
    val updatedAt: String,
    val executionStatus: TaskExecutionStatus,
    val conversation: TaskConversation? = null,
    val definition: TaskDefinition? = null,
    val isDefaultFolder: Boolean = false,
    val supportsAutomationPin: Boolean = false,
    val supportsAutomationSessionsDelete: Boolean = false,
    val isCliOnline: Boolean = true,
    val showProductType: Boolean = false,
    val sortTimeMillis: Long = Long.MIN_VALUE,
    val isAvailable: Boolean = true,
    val showsDeviceBadge: Boolean = false,
    val supportsEdit: Boolean = false,
    val supportsRun: Boolean = false,
)
