package com.bytedance.trae.home.solo.task

import com.bytedance.trae.kmp.home.tasks.TaskConversation
import com.bytedance.trae.kmp.home.tasks.TaskDefinition
import com.bytedance.trae.kmp.home.tasks.TaskExecutionStatus

/**
 * One row of the task list. id is the conversation id for a conversation and the automation's
 * identity for an automation, the keys the repository's pin calls take.
 */
data class TaskModel(
    val id: String,
    val identity: String,
    val title: String,
    val isAutomation: Boolean,
    val isPinned: Boolean,
    val cliId: String?,
    val cliType: String?,
    val mode: String,
    val updatedAt: String,
    val executionStatus: TaskExecutionStatus,
    val conversation: TaskConversation? = null,
    val definition: TaskDefinition? = null,
)
