/*
 * Rows the task list adapter shows: task rows with their pin-icon and divider flags, and pinned or
 * project headers, each holding a TaskProjectGroup.
 */
package com.bytedance.trae.home.solo.task

/** What the task list's adapter shows: group headers and task rows. */
sealed interface TaskListItem {
    data class TaskRow(
        val task: TaskModel,
        val showPinnedIcon: Boolean = false,
        val showDivider: Boolean = false,
    ) : TaskListItem

    data class PinnedHeader(val group: TaskProjectGroup) : TaskListItem

    data class ProjectHeader(val group: TaskProjectGroup) : TaskListItem
}
