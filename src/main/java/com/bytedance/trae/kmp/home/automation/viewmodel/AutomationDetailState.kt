/*
 * Snapshot of one automation task's detail screen: the task, its history, pending-operation flags,
 * current chat and conversation IDs, source and per-action permissions.
 */
package com.bytedance.trae.kmp.home.automation.viewmodel

import com.bytedance.trae.kmp.home.automation.data.AutomationTaskSource

/**
 * Only task is required; the defaults give no pending flags, a Cloud source, a hidden menu and all
 * actions allowed.
 */
data class AutomationDetailState(
    val task: AutomationDetailTaskUiItem,
    val history: AutomationHistoryUiState = AutomationHistoryUiState(),
    val pending: Boolean = false,
    val togglePending: Boolean = false,
    val runPending: Boolean = false,
    val currentChatSessionId: String? = null,
    val currentConversationId: String? = null,
    val taskSource: AutomationTaskSource = AutomationTaskSource.Cloud,
    val moreMenuVisible: Boolean = false,
    val canEdit: Boolean = true,
    val canToggle: Boolean = true,
    val canRun: Boolean = true,
    val canDelete: Boolean = true,
)
