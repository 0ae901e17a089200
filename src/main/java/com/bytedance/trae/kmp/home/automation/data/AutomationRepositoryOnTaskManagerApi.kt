/*
 * Defines a repository over a task manager, an MCP server API and local storage, plus private
 * message types for automation lists, runs, single tasks, templates, toggles, overview checks,
 * deletes and resets. Events pair a request or a finished value with a CompletableDeferred through
 * which a waiting caller gets its answer. Commands carry route ids, tokens, revisions or version
 * numbers alongside results. Each instance holds a single-threaded coroutine scope and two mutexes
 * as shared state.
 */
package com.bytedance.trae.kmp.home.automation.data

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.sync.Mutex

class AutomationRepository(
    private val taskManager: TaskManagerApi,
    private val mcpApi: MCPServerApi,
    private val storage: AutomationStorage
) {
    /**
     * limitedParallelism(1) over Dispatchers.Default runs at most one coroutine from this scope at
     * a time, so work launched here never runs in parallel with itself. SupervisorJob keeps one
     * failing child from cancelling the scope or its siblings.
     */
    private val machineScope = CoroutineScope(
        SupervisorJob() + Dispatchers.Default.limitedParallelism(1)
    )
    /**
     * Kept separate from templatesMutex, so holding one lock never makes a caller wait on the
     * other.
     */
    private val fetchMutex = Mutex()
    private val templatesMutex = Mutex()

    /**
     * Names the three kinds of list fetch a GetRequested event can ask for.
     */
    private enum class GetKind {
        Initial,
        Refresh,
        NextPage
    }

    /**
     * Request events carry a CompletableDeferred that is completed to hand the outcome back to the
     * caller. Completion events such as RunCompleted and TaskCompleted carry both the produced
     * value and that same deferred.
     */
    private interface Event {
        data class GetRequested(
            val kind: GetKind,
            val result: CompletableDeferred<AutomationGetResult>
        ) : Event

        data class RunCompleted(
            val taskId: String,
            val operationVersion: Long,
            val resultValue: AutomationRunResult,
            val result: CompletableDeferred<AutomationRunResult>
        ) : Event

        data class RunRequested(
            val taskId: String,
            val result: CompletableDeferred<AutomationRunResult>
        ) : Event

        data class TaskCompleted(
            val response: AutomationTaskLoadResult,
            val result: CompletableDeferred<AutomationTaskLoadResult>
        ) : Event

        data class TaskRequested(
            val taskId: String,
            val result: CompletableDeferred<AutomationTaskLoadResult>
        ) : Event

        data class TemplateCacheLoaded(val cache: AutomationTemplateCache?) : Event

        data class TemplateCacheWriteCompleted(val succeeded: Boolean) : Event

        data class TemplatesCompleted(val templates: List<AutomationTemplate>?) : Event

        data class TemplatesRequested(
            val force: Boolean,
            val result: CompletableDeferred<Boolean>
        ) : Event

        /**
         * On the JVM, the kotlinx.coroutines CancellationException is an alias of this
         * java.util.concurrent type, so coroutine cancellations fit this field.
         */
        data class ToggleCancelled(
            val taskId: String,
            val operationVersion: Long,
            val error: CancellationException,
            val result: CompletableDeferred<Boolean>
        ) : Event
    }

    /**
     * Most commands carry the routeId they belong to together with a token, revision,
     * operationVersion or generation value that travels with the result.
     */
    private interface Command {
        data class StartInitialLoad(
            val routeId: String,
            val isVisible: Boolean
        ) : Command

        data class SetForeground(val isVisible: Boolean) : Command

        data class RefreshCompleted(
            val routeId: String,
            val token: String,
            val result: AutomationGetResult
        ) : Command

        /**
         * Keeps the cursor the page was requested with next to the result it produced.
         */
        data class NextPageCompleted(
            val routeId: String,
            val token: String,
            val requestedCursor: AutomationCursor?,
            val result: AutomationGetResult
        ) : Command

        data class ToggleDebounced(
            val routeId: String,
            val taskId: String,
            val operationVersion: Long,
            val generation: Long
        ) : Command

        data class ToggleCompleted(
            val routeId: String,
            val taskId: String,
            val requestedState: Boolean,
            val result: AutomationToggleResult
        ) : Command

        data class ToggleTimedOut(
            val taskId: String,
            val operationVersion: Long
        ) : Command

        data class CheckOverviewDebounced(
            val routeId: String,
            val revision: Long
        ) : Command

        data class CheckOverviewDue(
            val routeId: String,
            val revision: Long
        ) : Command

        /**
         * Bundles the limit and cursor the check was sent with, its revision and its result into
         * one message.
         */
        data class CheckOverviewCompleted(
            val routeId: String,
            val revision: Long,
            val requestLimit: Int?,
            val requestedCursor: AutomationCursor?,
            val result: AutomationOverviewCheckResult
        ) : Command

        data class RetryAutoRefresh(val routeId: String) : Command

        data class MCPRefreshCompleted(
            val routeId: String,
            val token: String,
            val result: AutomationGetResult
        ) : Command

        data class DeleteCompleted(
            val taskId: String,
            val result: AutomationDeleteResult
        ) : Command

        data class ResetToInitial(val routeId: String) : Command

        data class ClearAll(val routeId: String) : Command

        data class SwitchCompleted(val routeId: String) : Command
    }

    /**
     * Pairs an overview request with the overview state produced alongside it, so both can travel
     * as one value.
     */
    private data class OverviewGate(
        val request: AutomationOverviewRequest,
        val updatedState: AutomationOverviewState
    )

}
