/*
 * Merges the list UI state, the error-and-ready pair and the search flows into one
 * TaskContentState.
 */
package com.bytedance.trae.home.solo.task

import com.bytedance.trae.home.solo.task.TaskFragment.TaskContentState

internal fun taskContentStateBuilder(
    state: TaskListUiState,
    pair: Pair<Boolean, Boolean>,
    searchQuery: String,
    searchLoading: Boolean,
    searchResults: List<TaskModel>
): TaskContentState {
    // The query, results and loading flag come from their own flows, while search mode comes from
    // state. hasError is pair.first and isContentReady is pair.second.
    return TaskContentState(
        items = state.items,
        selectedView = state.selectedView,
        selectedFilter = state.selectedFilter,
        hasError = pair.first,
        isContentReady = pair.second,
        isSearchMode = state.isSearchMode,
        isViewModeMemoryHit = state.isViewModeMemoryHit,
        trackingGroups = state.trackingGroups,
        trackingTaskCounts = state.trackingTaskCounts,
        query = searchQuery,
        searchResults = searchResults,
        isSearchLoading = searchLoading
    )
}
