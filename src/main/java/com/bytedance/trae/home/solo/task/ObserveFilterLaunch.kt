package com.bytedance.trae.home.solo.task

import kotlinx.coroutines.flow.collectLatest

internal suspend fun TaskFragment.observeSelectedFilter() {
    viewModel.selectedFilter.collectLatest { option ->
        setTaskTitle(titleForFilter(option))
    }
}
