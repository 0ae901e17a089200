/*
 * Applies each new TaskDomainState to the view model's UI state. It reconciles the selected
 * filter, forwards the HTTP failure status, sets the readiness and error flags, and shows a
 * network toast. It also records the first load, then calls startPollingIfNeeded.
 */
package com.bytedance.trae.home.solo.task

import com.bytedance.trae.kmp.home.tasks.TaskDomainState
import com.bytedance.trae.kmp.home.tasks.TaskSourceFilter
import com.bytedance.trae.kmp.home.tasks.TaskSourceFilterPolicy
import com.bytedance.trae.kmp.home.tasks.TaskSourceResolution
import com.bytedance.trae.multilanguage.R
import kotlinx.coroutines.flow.FlowCollector

internal class TaskDomainSideEffectCollector(
    private val viewModel: TaskViewModel,
) : FlowCollector<TaskDomainState> {
    override suspend fun emit(value: TaskDomainState) {
        val previousFilter = viewModel._selectedFilter.value
        val sourceFilter = viewModel.toSharedSourceFilter(previousFilter)
        val reconciledFilter = TaskSourceFilterPolicy.reconcile(sourceFilter, value)
        // When a Device filter reconciles to All, the selection is reset to All; other filter
        // kinds are never rewritten here.
        if (
            reconciledFilter == TaskSourceFilter.All &&
            previousFilter is FilterOption.Device
        ) {
            viewModel._selectedFilter.value = FilterOption.All
        }

        viewModel.conversationAuthFailureHandler.onHttpFailureStatusChanged(
            value.conversationHttpFailureStatus,
        )
        viewModel._contentReady.value = value.repositoryInitialized
        viewModel._loadError.value = false

        // The toast fires only on the transition into the all-failed state, not on every emission
        // while that state lasts, because lastAllSourcesFailed holds the previous value.
        if (value.showAllSourcesFailed && !viewModel.lastAllSourcesFailed) {
            viewModel._toastMessage.emit(R.string.trae_conversation_network_retry)
        }
        viewModel.lastAllSourcesFailed = value.showAllSourcesFailed

        // The first-load event is reported once, carrying the conversation count from the first
        // successful resolution.
        if (
            !viewModel.isFirstLoadCompleted &&
            value.conversationResolution == TaskSourceResolution.Success
        ) {
            viewModel.isFirstLoadCompleted = true
            viewModel.reportFirstLoadEvent(value.conversations.size)
        }
        viewModel.startPollingIfNeeded()
    }
}
