/*
 * Paging snapshot: flags for first-page, refresh and next-page loading and for next-page failure,
 * alongside the loaded items and the next page token.
 */
package com.bytedance.trae.kmp.home.automation.data

data class AutomationHistoryState(
    val hasLoadedFirstPage: Boolean = false,
    val isLoadingFirstPage: Boolean = false,
    val isRefreshing: Boolean = false,
    val isLoadingNextPage: Boolean = false,
    val nextPageFailed: Boolean = false,
    val nextPageToken: String? = null,
    val items: List<AutomationExecution> = emptyList(),
)
