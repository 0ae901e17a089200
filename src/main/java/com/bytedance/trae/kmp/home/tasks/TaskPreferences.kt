/*
 * Serializable task view settings; the defaults let absent fields decode as Task view, no expanded
 * groups, pinned group expanded.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.Serializable

@Serializable
data class TaskPreferences(
    val viewMode: TaskViewMode = TaskViewMode.Task,
    val expandedGroupTokens: Set<String> = emptySet(),
    val isPinnedGroupExpanded: Boolean = true,
)
