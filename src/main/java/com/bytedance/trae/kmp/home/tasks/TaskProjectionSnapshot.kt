/*
 * Holds all and filtered task items with task-mode and project-mode projections plus a resolution.
 */
package com.bytedance.trae.kmp.home.tasks

data class TaskProjectionSnapshot(
    val allItems: List<TaskListItem>,
    val filteredItems: List<TaskListItem>,
    val taskProjection: TaskListProjection,
    val projectProjection: TaskListProjection,
    val resolution: TaskListResolution,
) {
    /**
     * Picks one of the two stored projections by view mode; nothing is recomputed here.
     */
    fun projection(viewMode: TaskViewMode): TaskListProjection = when (viewMode) {
        TaskViewMode.Task -> taskProjection
        TaskViewMode.Project -> projectProjection
    }
}
