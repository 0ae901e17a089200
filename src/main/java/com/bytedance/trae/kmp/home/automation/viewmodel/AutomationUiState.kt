/*
 * Snapshot of the automation screen holding task rows, a next-page token, templates and separate
 * loading flags; the defaults describe an empty state with nothing loaded.
 */
package com.bytedance.trae.kmp.home.automation.viewmodel

internal data class AutomationUiState(
    val tasks: List<AutomationTaskUiItem> = emptyList(),
    val nextPageToken: String? = null,
    val hasLoadedFirstPage: Boolean = false,
    val isLoadingFirstPage: Boolean = false,
    val isRefreshing: Boolean = false,
    val isLoadingNextPage: Boolean = false,
    val nextPageFailed: Boolean = false,
    /** 模板列表。 */
    val templates: List<AutomationTemplateUiItem> = emptyList(),
    /** 模板是否已加载完成。 */
    val hasLoadedTemplates: Boolean = false,
    val isLoadingTemplates: Boolean = false,
    val scrollToTopRevision: Long = 0L,
)
