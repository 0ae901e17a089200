/*
 * Paged execution history contract: state is observed through a StateFlow, suspend methods load or
 * refresh pages and return a Boolean, and removal does not suspend.
 */
package com.bytedance.trae.kmp.home.automation.data

import kotlinx.coroutines.flow.StateFlow

interface AutomationHistoryRepository {
    val state: StateFlow<AutomationHistoryState>

    suspend fun loadFirstPage(): Boolean
    suspend fun loadNextPage(): Boolean
    suspend fun refresh(): Boolean
    suspend fun refreshAfterCurrent(): Boolean
    fun removeExecution(executionId: String)
}
