package com.bytedance.trae.kmp.home.automation.data

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred

internal class AutomationRepository {

    private enum class GetKind {
        Initial,
        Refresh,
        NextPage
    }

    private data class ConfirmedUpdate(
        val operationVersion: Long,
        val task: AutomationTask,
        val request: AutomationUpdateRequest
    )

    /**
     * Each event that holds a CompletableDeferred carries the value its caller awaits.
     */
    private sealed interface Event {
        data class GetCompleted(
            val kind: GetKind,
            val token: String?,
            val requestVersion: Long,
            val response: Page?,
            val result: CompletableDeferred<AutomationGetResult>
        ) : Event
        /**
         * On the JVM, coroutine cancellation throws this same
         * java.util.concurrent.CancellationException type, so a cancelled fetch's exception fits
         * here unchanged.
         */
        data class GetCancelled(
            val kind: GetKind,
            val error: CancellationException,
            val result: CompletableDeferred<AutomationGetResult>
        ) : Event
        data class CreateRequested(
            val request: AutomationCreateRequest,
            val result: CompletableDeferred<AutomationMutationResult>
        ) : Event
        data class CreateCompleted(
            val task: AutomationTask?,
            val result: CompletableDeferred<AutomationMutationResult>
        ) : Event
        /**
         * Unlike the other events, this one carries no deferred, so nothing waits on it.
         */
        data class ExternalDeleteConfirmed(val taskId: String) : Event
        data class DeleteRequested(
            val taskId: String,
            val result: CompletableDeferred<Boolean>
        ) : Event
        /**
         * Along with the outcome, this holds the task, its index and a revision.
         */
        data class DeleteCompleted(
            val taskId: String,
            val operationVersion: Long,
            val task: AutomationTask,
            val index: Int,
            val revision: Long,
            val success: Boolean,
            val result: CompletableDeferred<Boolean>
        ) : Event
        data class DetailTaskCached(
            val task: AutomationTask,
            val completion: CompletableDeferred<Unit>
        ) : Event
    }
}
