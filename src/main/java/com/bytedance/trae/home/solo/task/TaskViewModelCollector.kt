/*
 * Feeds every change in the list, error, readiness and search flows into taskContentCollector as
 * one TaskContentState.
 */
package com.bytedance.trae.home.solo.task

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

internal suspend fun TaskFragment.taskViewModelCollector(
    recyclerView: RecyclerView?,
    emptyStateView: View,
    searchLoadingView: View,
    searchEmptyView: View,
    searchEmptyText: TextView,
    networkErrorView: View
) {
    // combine emits only once all five sources have emitted, and the nested pair folds two flags
    // into one source. taskContentCollector never suspends, so collectLatest lets each state
    // finish applying before the next begins.
    combine(
        viewModel.taskListUiState,
        combine(viewModel.loadError, viewModel.contentReady, ::loadErrorReadyCombiner),
        viewModel.searchQuery,
        viewModel.isSearchLoading,
        viewModel.searchResults,
        ::taskContentStateBuilder
    ).collectLatest { state ->
        taskContentCollector(
            recyclerView = recyclerView,
            emptyStateView = emptyStateView,
            searchLoadingView = searchLoadingView,
            searchEmptyView = searchEmptyView,
            searchEmptyText = searchEmptyText,
            networkErrorView = networkErrorView,
            state = state
        )
    }
}
