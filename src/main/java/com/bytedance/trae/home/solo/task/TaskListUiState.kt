/*
 * State rendered by the task list screen: items holds the headers and rows, while trackingGroups
 * and trackingTaskCounts summarise tracked tasks.
 */
package com.bytedance.trae.home.solo.task

data class TaskListUiState(
    val selectedView: TaskListViewMode,
    val selectedFilter: FilterOption,
    val items: List<TaskListItem>,
    val isSearchMode: Boolean,
    val expandedGroupTokens: Set<String>,
    val isPinnedGroupExpanded: Boolean,
    val isViewModeMemoryHit: Boolean,
    val trackingGroups: List<TaskProjectGroup>,
    val trackingTaskCounts: TaskListTrackingTaskCounts
)
