/*
 * Task list settings carried into the UI state: the chosen view mode and which groups are
 * expanded, including the pinned group.
 */
package com.bytedance.trae.home.solo.task

data class TaskListPreferences(
    val viewMode: TaskListViewMode = TaskListViewMode.TASK,
    val isViewModeMemoryHit: Boolean = false,
    val expandedGroupTokens: Set<String> = emptySet(),
    val isPinnedGroupExpanded: Boolean = true
)
