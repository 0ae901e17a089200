/*
 * Holds the projected task list, its pinned items and its project sections.
 */
package com.bytedance.trae.kmp.home.tasks

data class TaskProjectionIndex(
    val items: List<TaskListItem>,
    val pinnedItems: List<TaskListItem>,
    val projectSections: List<TaskProjectionSection>,
)
