package com.bytedance.trae.home.solo.task

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

internal suspend fun TaskFragment.observeRefreshState() {
    // Keep the spinner up while refreshing or until the content is ready.
    combine(
        viewModel.isRefreshing,
        viewModel.contentReady
    ) { refreshing, contentReady ->
        refreshing || !contentReady
    }.collectLatest { refreshing ->
        swipeRefresh?.isRefreshing = refreshing
    }
}
