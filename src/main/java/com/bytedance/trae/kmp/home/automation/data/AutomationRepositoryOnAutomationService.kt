/*
 * Keeps automation task state behind a single-writer event loop. Public calls build an event,
 * often carrying a CompletableDeferred for the reply, send it on an unbounded channel and suspend
 * until it is answered. One coroutine started in init drains the channel, and reduce hands each
 * event to a handler that updates the bookkeeping maps and the _state flow. Slow work such as a
 * page fetch runs in a separate coroutine on the same scope and re-enters the loop as a completion
 * event rather than touching state itself. Callers see the result only through the read-only state
 * flow.
 */
package com.bytedance.trae.kmp.home.automation.data

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Creating an instance starts the reducer loop and asks for a template cache load at once, so the
 * repository is active as soon as it exists.
 */
internal open class AutomationRepository(
    private val service: AutomationService,
    private val reviewMetaService: AgentReviewMetaService,
    private val environment: AutomationEnvironment,
    loadedTemplates: AutomationTemplateCacheSnapshot
) {
    /**
     * Captured when a get is requested and sent along in the matching GetCompleted event, so the
     * completion carries the value that was current when its fetch began.
     */
    private var nextOperationVersion: Long = 0L
    /**
     * SupervisorJob keeps one failed child from cancelling the reducer loop or sibling operations,
     * and Dispatchers.Default keeps the work off the main thread.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Unlimited capacity means send never suspends and trySend fails only once the channel is
     * closed, so callbacks from cancelled coroutines can still deliver their events.
     */
    private val events = Channel<Event>(Channel.UNLIMITED)
    /**
     * These plain, non-thread-safe collections are keyed by task id and are kept consistent by
     * being touched from reducer handlers.
     */
    private val taskOperations = mutableMapOf<String, AutomationTaskOperation>()
    private val confirmedExternalDeleteTaskIds = mutableSetOf<String>()
    private val taskWriteAheads = mutableMapOf<String, TaskWriteAhead>()
    private val remoteTaskOverlays = mutableMapOf<String, AutomationTask>()
    /**
     * The loaded snapshot seeds the template fields, and templatesLoading starts true unless the
     * snapshot's status reports installed.
     */
    private val _state = MutableStateFlow(
        AutomationState(
            templates = loadedTemplates.templates,
            templateCacheStatus = loadedTemplates.status,
            templateCacheError = loadedTemplates.error,
            templatesLoading = !loadedTemplates.status.isInstalled()
        )
    )
    open val state: StateFlow<AutomationState> = _state.asStateFlow()
    /**
     * Set when a get starts. While it is true, handleGetRequested answers every further get with
     * Ignored.
     */
    private var getInFlight: Boolean = false
    /**
     * Once set, handleGetRequested answers new gets with Ignored instead of fetching.
     */
    private var closed: Boolean = false

    init {
        // Events are reduced one at a time in this single coroutine, so no two reduce calls ever
        // run concurrently.
        scope.launch {
            // Iterating a channel ends only when the channel closes or the coroutine is cancelled.
            for (event in events) {
                reduce(event)
            }
        }
        requestTemplateCacheLoad(getNow())
    }

    private enum class GetKind {
        Initial,
        Refresh,
        NextPage
    }

    /**
     * Returns Failure without involving the loop for a blank id, a request that changes nothing,
     * an id absent from the current state, or a name and prompt the form validator rejects.
     * Otherwise the reducer decides the outcome.
     */
    open suspend fun update(
        id: String,
        request: AutomationUpdateRequest
    ): AutomationMutationResult {
        if (id.isBlank()) return AutomationMutationResult.Failure
        // An update that touches no field is rejected before any event is sent.
        if (
            request.name == null &&
            request.prompt == null &&
            request.promptTemplate == null &&
            request.cron == null &&
            request.repoUrl == null &&
            request.ref == null &&
            !request.modelTouched
        ) {
            return AutomationMutationResult.Failure
        }
        // Looked up in the state snapshot at call time, so a task not yet loaded, or already
        // removed, fails here.
        val current = state.value.tasks.firstOrNull { it.id == id }
            ?: return AutomationMutationResult.Failure
        // Unset fields fall back to the current task. For example, name = null with current name
        // "Daily" validates "Daily" together with the requested prompt.
        val nextName = request.name ?: current.name
        // A null description counts as an empty prompt for validation.
        val nextPrompt = request.prompt ?: current.description.orEmpty()
        if (!AutomationFormValidator.isValid(nextName, nextPrompt, request.promptTemplate)) {
            return AutomationMutationResult.Failure
        }
        // The reducer completes this when it answers UpdateRequested, and awaitOwnerBoundResult
        // fails it if the scope ends first.
        val result = CompletableDeferred<AutomationMutationResult>()
        return awaitOwnerBoundResult(result) {
            events.send(
                Event.UpdateRequested(
                    id = id,
                    request = request,
                    result = result
                )
            )
        }
    }

    /**
     * There is no local check here: every id, blank ones included, goes to the reducer, which
     * answers through the deferred.
     */
    open suspend fun delete(id: String): Boolean {
        val result = CompletableDeferred<Boolean>()
        return awaitOwnerBoundResult(result) {
            events.send(
                Event.DeleteRequested(
                    id = id,
                    result = result
                )
            )
        }
    }

    open fun confirmExternalDelete(taskId: String) {
        if (taskId.isBlank()) return
        // Non-suspending, so it can be called from any thread. The send result is ignored.
        events.trySend(Event.ExternalDeleteConfirmed(taskId = taskId))
    }

    // Fails the pending result if the repository scope completes before it is answered.
    private suspend fun <T> awaitOwnerBoundResult(
        result: CompletableDeferred<T>,
        send: suspend () -> Unit
    ): T {
        // Registered before the send, so the guard also covers a scope that ends between send and
        // await. On a job that has already completed, invokeOnCompletion runs the handler
        // immediately, so await throws instead of hanging.
        val handle = scope.coroutineContext[Job]?.invokeOnCompletion { error ->
            if (error != null) result.completeExceptionally(error)
        }
        return try {
            // If send throws, await is skipped and the exception reaches the caller after the
            // handle is disposed.
            send()
            result.await()
        } finally {
            // Disposed in every case so that completed calls do not leave handlers piling up on
            // the long-lived scope job.
            handle?.dispose()
        }
    }

    /**
     * This only sets the flag. The scope is not cancelled, so work already launched still runs to
     * completion.
     */
    open fun close() {
        closed = true
    }

    /**
     * Each branch delegates to one handler. TemplateCacheWriteCompleted needs no state change and
     * is simply consumed.
     */
    private fun reduce(event: Event) {
        when (event) {
            is Event.GetRequested -> handleGetRequested(event)
            is Event.GetCompleted -> handleGetCompleted(event)
            is Event.GetCancelled -> handleGetCancelled(event)
            is Event.TaskRequested -> handleTaskRequested(event)
            is Event.TaskCompleted -> handleTaskCompleted(event)
            is Event.DetailTaskCached -> {
                cacheLoadedTask(event.task)
                // Completed after caching, so the waiting caller resumes only once the task is
                // stored.
                event.completion.complete(Unit)
            }
            is Event.ToggleRequested -> handleToggleRequested(event)
            is Event.ToggleCompleted -> handleToggleCompleted(event)
            is Event.ToggleCancelled -> handleToggleCancelled(event)
            is Event.TemplatesRequested -> handleTemplatesRequested(event)
            is Event.TemplateCacheLoaded -> handleTemplateCacheLoaded(event)
            is Event.TemplatesCompleted -> handleTemplatesCompleted(event)
            is Event.TemplateCacheWriteCompleted -> Unit
            is Event.CreateRequested -> handleCreateRequested(event)
            is Event.CreateCompleted -> handleCreateCompleted(event)
            is Event.UpdateRequested -> handleUpdateRequested(event)
            is Event.UpdateCompleted -> handleUpdateCompleted(event)
            is Event.UpdateCancelled -> handleUpdateCancelled(event)
            is Event.RunRequested -> handleRunRequested(event)
            is Event.RunCompleted -> handleRunCompleted(event)
            is Event.DeleteRequested -> handleDeleteRequested(event)
            is Event.DeleteCompleted -> handleDeleteCompleted(event)
            is Event.ExternalDeleteConfirmed -> handleExternalDeleteConfirmed(event.taskId)
        }
    }

    private fun handleGetRequested(event: Event.GetRequested) {
        // The result is completed with Ignored rather than left pending, so an awaiting caller
        // never hangs on a closed repository.
        if (closed || !scope.isActive) {
            event.result.complete(AutomationGetResult.Ignored)
            return
        }
        val snapshot = _state.value
        // Initial and Refresh always fetch from the first page with a null token, while NextPage
        // continues from the token stored in state.
        val token = when (event.kind) {
            GetKind.NextPage -> snapshot.nextPageToken
            GetKind.Initial, GetKind.Refresh -> null
        }
        // Only one get runs at a time. A NextPage request without a stored token means there are
        // no further pages.
        if (getInFlight || (event.kind == GetKind.NextPage && token == null)) {
            event.result.complete(AutomationGetResult.Ignored)
            return
        }
        getInFlight = true
        // The version is captured at request time and carried with the completion.
        val version = nextOperationVersion
        // Loading flags are raised before the fetch launches, so observers see the spinner in the
        // same state update that accepted the request.
        _state.value = when (event.kind) {
            // A fresh initial load clears any earlier paging error.
            GetKind.Initial -> snapshot.copy(initialLoading = true, loadMoreError = false)
            GetKind.Refresh -> snapshot.copy(refreshing = true)
            GetKind.NextPage -> snapshot.copy(pagingMore = true)
        }
        // The fetch runs outside the loop so other events keep being reduced meanwhile. Its page
        // re-enters as GetCompleted with the token and version captured above.
        scope.launch {
            try {
                val page = fetchPage(token)
                events.send(
                    Event.GetCompleted(
                        kind = event.kind,
                        attemptToken = token,
                        version = version,
                        page = page,
                        result = event.result
                    )
                )
            } catch (throwable: CancellationException) {
                // trySend, because a suspending send inside a cancelled coroutine would throw
                // before the caller's result is settled.
                events.trySend(
                    Event.GetCancelled(
                        kind = event.kind,
                        cause = throwable,
                        result = event.result
                    )
                )
                // Rethrown so cancellation keeps propagating instead of being swallowed here.
                throw throwable
            }
        }
    }

}
