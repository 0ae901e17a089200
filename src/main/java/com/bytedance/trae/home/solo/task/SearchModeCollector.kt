/*
 * Redraws the search header whenever the search mode or the query changes.
 */
package com.bytedance.trae.home.solo.task

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

internal suspend fun TaskFragment.searchModeCollector() {
    // combine waits until both flows have emitted once, then pairs their latest values.
    combine(
        viewModel.isSearchMode,
        viewModel.searchQuery,
        ::searchModeAndQueryCombiner
    ).collectLatest { pair ->
        searchHeaderRenderer(pair)
    }
}
