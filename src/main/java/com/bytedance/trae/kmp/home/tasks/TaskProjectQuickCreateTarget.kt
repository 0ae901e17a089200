/*
 * Describes where a quick-created task goes: which conversation or CLI, the mode, and the folder.
 */
package com.bytedance.trae.kmp.home.tasks

data class TaskProjectQuickCreateTarget(
    val kind: TaskProjectQuickCreateTargetKind,
    val conversation: TaskConversation? = null,
    val cliId: String?,
    val cliType: String,
    val mode: String,
    val projectPath: String? = null,
    val isDefaultFolder: Boolean = false,
)
