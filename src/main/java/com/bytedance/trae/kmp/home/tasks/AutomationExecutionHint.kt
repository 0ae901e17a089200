/*
 * Identifies a task and its definition source, optionally with CLI and chat session ids.
 */
package com.bytedance.trae.kmp.home.tasks

data class AutomationExecutionHint(
    val taskId: String,
    val source: TaskDefinitionSource,
    val cliId: String? = null,
    val chatSessionId: String? = null,
)
