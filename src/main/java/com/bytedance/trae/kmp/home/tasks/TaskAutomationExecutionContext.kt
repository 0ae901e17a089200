/*
 * Groups the identifiers, conversation and definition that describe one automated task execution.
 */
package com.bytedance.trae.kmp.home.tasks

data class TaskAutomationExecutionContext(
    val identity: String,
    val source: TaskDefinitionSource,
    val taskId: String,
    val cliId: String?,
    val conversation: TaskConversation,
    val definition: TaskDefinition,
)
