package com.bytedance.trae.kmp.home.automation.data

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred

internal class AutomationRepository {

    /**
     * Each request event carries the caller's CompletableDeferred, and the matching completion or
     * cancellation event carries it on; it must be completed on every path, or the awaiting caller
     * stays suspended.
     */
    sealed interface Event {
        data class ToggleRequested(
            val taskId: String,
            val enabled: Boolean,
            val result: CompletableDeferred<Boolean>,
        ) : Event

        /**
         * operationVersion has the same type as PendingMutation's, so a completion can be compared
         * with the pending entry held for its task.
         */
        data class ToggleCompleted(
            val taskId: String,
            val enabled: Boolean,
            val operationVersion: Long,
            val succeeded: Boolean,
            val result: CompletableDeferred<Boolean>,
        ) : Event

        data class UpdateRequested(
            val taskId: String,
            val request: AutomationUpdateRequest,
            val result: CompletableDeferred<AutomationMutationResult>,
        ) : Event

        data class UpdateCompleted(
            val taskId: String,
            val operationVersion: Long,
            val request: AutomationUpdateRequest,
            val task: AutomationTask?,
            val result: CompletableDeferred<AutomationMutationResult>,
        ) : Event

        data class UpdateCancelled(
            val taskId: String,
            val operationVersion: Long,
            val error: CancellationException,
            val result: CompletableDeferred<AutomationMutationResult>,
        ) : Event
    }

    private enum class GetKind {
        Initial,
        Refresh,
        NextPage,
    }

    private data class Page(
        val items: List<AutomationTaskDto>,
        val nextPageToken: String?,
    )

    /**
     * previousEnabled is the only prior toggle state kept here.
     */
    private data class PendingMutation(
        val operationVersion: Long,
        val previousEnabled: Boolean,
    )

    private data class PendingUpdate(
        val operationVersion: Long,
        val request: AutomationUpdateRequest,
    )

    private data class PendingDeleteRefreshResult(
        val task: AutomationTask?,
    )

}
