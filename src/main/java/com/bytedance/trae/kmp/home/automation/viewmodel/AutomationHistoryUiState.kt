package com.bytedance.trae.kmp.home.automation.viewmodel

/**
 * 历史记录页面 UI 状态
 */
data class AutomationHistoryUiState(
    val hasLoadedFirstPage: Boolean = false,
    val isLoadingFirstPage: Boolean = false,
    val isRefreshing: Boolean = false,
    val isLoadingNextPage: Boolean = false,
    val nextPageFailed: Boolean = false,
    val nextPageToken: String? = null,
    val items: List<AutomationExecutionUiItem> = emptyList()
)
