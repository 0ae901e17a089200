/*
 * Keeps the automation task list in a StateFlow and routes every change through one buffered event
 * channel. Intents become events, handlers such as handleDeleteRequested apply them, and remote
 * calls run in launched coroutines that report back as completion events instead of writing state
 * themselves. Each run or delete takes a fresh operation version and an entry in pendingMutations.
 * That entry blocks further mutations on the task, and only the matching completion clears it. A
 * delete removes the task at once; if the delete fails, the task goes back, or a refresh that
 * arrived meanwhile is used instead. Loading walks cursor pages, checking each cursor and
 * duplicate ids, then sorts the merged result; any bad page fails the whole load.
 */
package com.bytedance.trae.kmp.home.automation.data

import com.bytedance.trae.kmp.log.logBusinessFailure
import com.bytedance.trae.kmp.network.KmpBusinessResponse
import com.bytedance.trae.kmp.network.KmpHostType
import com.bytedance.trae.kmp.network.KmpHttpClient
import com.bytedance.trae.kmp.network.KmpHttpResult
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.offsetAt

/**
 * The offset and latest-cursor defaults are lambdas, so they read the system zone and clock each
 * time they are called rather than once at construction.
 */
internal open class AutomationRepository(
    private val httpClient: KmpHttpClient,
    coroutineContext: CoroutineContext = Dispatchers.Default,
    private val loadTimeUtcOffset: () -> AutomationUtcOffset = {
        val timeZone = TimeZone.currentSystemDefault()
        timeZone.offsetAt(Clock.System.now()).totalSeconds.seconds.toAutomationUtcOffset()
    },
    private val loadLatestCursor: suspend () -> Long = { Clock.System.now().toEpochMilliseconds() },
    private val firstPageSize: Int = 10,
    private val firstPageRefreshStrategy: AutomationFirstPageRefreshStrategy =
        AutomationFirstPageRefreshStrategy.FixedAnchor(anchorDate = null),
) {
    init {
        // A zero or negative first page size is rejected at construction.
        require(firstPageSize > 0) { "firstPageSize must be positive." }
    }

    // SupervisorJob keeps one failed child coroutine from cancelling the others or the scope.
    private val scope = CoroutineScope(SupervisorJob() + coroutineContext)

    // Only this class writes _state; collectors see the read-only state below.
    private val _state = MutableStateFlow(AutomationState())
    val state: StateFlow<AutomationState> = _state.asStateFlow()

    private var cursorTouchedByLoadMore: Boolean = false
    private var nextPageOptimisticInsertVersion: Long = 0L
    private var nextFirstPageTarget: AutomationPageRequest? = null
    private var loadedFirstPageSize: Int = 0
    private var closed: Boolean = false
    private var cursorBeforeSuccessfulLoadMore: Long = 0L
    // Holds the last version handed out and is bumped before use. The first mutation therefore
    // gets 1, and versions never repeat within one repository.
    private var nextOperationVersion: Long = 0L
    // Read when a delete starts and carried in its completion as baseRevision.
    private var successfulFirstPageRevision: Long = 0L
    private var lastSuccessfulFirstPageLoadedAtEpochMillis: Long = 0L
    private var lastSuccessfulRefreshLoadedAtEpochMillis: Long = 0L
    private var nextRefreshRevision: Long = 0L
    private var nextRefreshMutationRevision: Long = 0L

    // Completion events from launched coroutines are sent here as well as intents. Those sends,
    // and handleAndAwait, suspend while the buffer is full, whereas handle gives up at once.
    private val events = Channel<Event>(Channel.BUFFERED)
    // Allows at most one live mutation per task id, since run and delete refuse an id already
    // present. Insertion order carries into pendingTaskIds, because keys.toSet() keeps it.
    private val pendingMutations = LinkedHashMap<String, PendingMutation>()
    private val pendingToggleTaskIds = LinkedHashSet<String>()
    private val pendingDeleteTaskIds = LinkedHashSet<String>()
    // Holds a refresh result for a task whose delete is still pending. A failed delete applies it
    // instead of reinserting the old copy, and a successful delete discards it.
    private val pendingDeleteRefreshResults = LinkedHashMap<String, PendingDeleteRefreshResult>()
    private val successfulDeleteTaskIds = LinkedHashSet<String>()
    private val pendingRefreshResults = LinkedHashMap<Long, PendingRefreshResult>()

    private data class AutomationPageResult(
        val tasks: List<AutomationTask>,
        val nextCursor: Long?,
    )

    // Carries the raw HTTP result of a failed page out of fetchPage, which rethrows it past its
    // catch-all instead of logging it and returning null.
    private class AutomationPageRequestException(
        val result: KmpHttpResult<KmpBusinessResponse<AutomationTaskListDataDto>>,
    ) : IllegalStateException()

    private data class AutomationTemplateResult(
        val templates: List<AutomationTemplate>?,
        val result: KmpHttpResult<KmpBusinessResponse<AutomationTemplateListDataDto>>,
    )

    // originalEnabled is the task's enabled flag when the mutation started.
    private data class PendingMutation(
        val operationVersion: Long,
        val originalEnabled: Boolean,
    )

    // A null task means the failed delete's rollback leaves the task out of the list.
    private data class PendingDeleteRefreshResult(
        val operationVersion: Long,
        val mutationRevision: Long,
        val task: AutomationTask?,
    ) {
        fun accepts(
            operationVersion: Long?,
            mutationRevision: Long?,
        ): Boolean {
            // Both values must match. A null argument never matches, because the stored fields are
            // non-null.
            return this.operationVersion == operationVersion && this.mutationRevision == mutationRevision
        }
    }

    private data class PendingRefreshResult(
        val operationVersion: Long,
        val mode: RefreshMode,
        val mutationRevision: Long,
        val removeTaskId: String?,
    ) {
        fun accepts(
            mutationRevision: Long?,
            mode: RefreshMode,
            removeTaskId: String?,
        ): Boolean {
            // Revision, mode and removed id must all match for the result to be accepted.
            return this.mutationRevision == mutationRevision &&
                this.mode == mode &&
                this.removeTaskId == removeTaskId
        }
    }

    private enum class RefreshMode {
        Full,
        FirstPageMerge,
    }

    // Never suspends and gives the caller no result; use handleAndAwait to learn whether a toggle
    // or delete went through.
    fun handle(intent: AutomationIntent) {
        val event = eventForIntent(intent) ?: return
        // The buffered channel can refuse an event when it is full or closed. Waiters are then
        // completed as failures instead of hanging.
        if (!events.trySend(event).isSuccess) {
            eventInterfaceError(event)
        }
    }

    // Returns the handler's outcome for a toggle or delete. It also returns false for a closed
    // repository, a refused request, or a send or wait that failed.
    suspend fun handleAndAwait(intent: AutomationIntent): Boolean {
        val event = eventForIntent(intent) ?: return false
        val deferred = CompletableDeferred<Boolean>()
        // Only toggle and delete carry a Boolean result. Other intents throw before anything is
        // sent.
        when (event) {
            is Event.ToggleRequested -> event.result = deferred
            is Event.DeleteRequested -> event.result = deferred
            else -> error("Unsupported awaited automation intent: ${intent::class.simpleName}")
        }
        return try {
            // send suspends while the buffer is full, rather than failing the way trySend does in
            // handle.
            events.send(event)
            deferred.await()
        } catch (e: CancellationException) {
            throw e
        } catch (error: Throwable) {
            // Once the scope is cancelled, nothing is logged or completed and the caller simply
            // gets false.
            if (scope.isActive) {
                eventInterfaceError(event, error)
            }
            false
        }
    }

    private fun eventForIntent(intent: AutomationIntent): Event? {
        val event = when (intent) {
            AutomationIntent.LoadMore -> Event.LoadMoreRequested
            is AutomationIntent.Toggle -> Event.ToggleRequested(
                taskId = intent.taskId,
                enabled = intent.enabled,
            )
            is AutomationIntent.Run -> Event.RunRequested(intent.taskId)
            is AutomationIntent.Delete -> Event.DeleteRequested(intent.taskId)
        }
        // A null event means it was rejected as closed: handle drops it and handleAndAwait returns
        // false.
        if (closeEventWhenClosed(event)) return null
        return event
    }

    // Reached when an event never got to its handler, because the send failed or the wait threw.
    // The event's class name is logged and its waiter gets false.
    private fun eventInterfaceError(
        event: Event,
        error: Throwable? = null,
    ) {
        logLocalFailure(
            operation = "event",
            error = error,
            extra = mapOf("event" to event::class.simpleName),
        )
        completeEventResult(event, false)
    }

    // Only waiters not yet completed are touched, so a second call has no effect. A run waiter
    // always gets Failure whatever result says, and other events are left alone.
    private fun completeEventResult(
        event: Event,
        result: Boolean,
    ) {
        when (event) {
            is Event.ToggleRequested -> if (!event.result.isCompleted) event.result.complete(result)
            is Event.RunRequested -> if (!event.result.isCompleted) {
                event.result.complete(AutomationRunResult.Failure)
            }
            is Event.DeleteRequested -> if (!event.result.isCompleted) event.result.complete(result)
            else -> Unit
        }
    }

    private fun handleRunRequested(event: Event.RunRequested) {
        // A task with any pending mutation, a closed repository, an inactive scope or an id absent
        // from the current list fails at once with Failure.
        if (closed || !scope.isActive || pendingMutations.containsKey(event.taskId) || _state.value.tasks.none { it.id == event.taskId }) {
            event.result.complete(AutomationRunResult.Failure)
            return
        }

        // Operation versions only grow, so each mutation gets a distinct version for the checks
        // done on completion.
        val operationVersion = nextOperationVersion + 1L
        nextOperationVersion = operationVersion
        val taskId = event.taskId
        // first cannot throw here, because the guard above already returned when no task had this
        // id.
        val originalEnabled = _state.value.tasks.first { it.id == event.taskId }.enabled
        // A run occupies the task's pending slot the same way a delete does, so further runs and
        // deletes on that task fail until its completion arrives.
        pendingMutations[taskId] = PendingMutation(operationVersion, originalEnabled)
        // pendingTaskIds is rebuilt from the map's keys after each change rather than edited in
        // place.
        _state.value = _state.value.copy(pendingTaskIds = pendingMutations.keys.toSet())

        // The result goes back through the event channel instead of touching state from the
        // launched coroutine.
        scope.launch {
            val result = trigger(taskId = taskId)
            events.send(
                Event.RunCompleted(
                    taskId = taskId,
                    operationVersion = operationVersion,
                    resultValue = result,
                    result = event.result,
                ),
            )
        }
    }

    private fun handleRunCompleted(event: Event.RunCompleted) {
        val mutation = pendingMutations[event.taskId]
        // Same version check as for deletes: an older run completion leaves a newer pending
        // mutation in place.
        if (mutation?.operationVersion == event.operationVersion) {
            pendingMutations.remove(event.taskId)
        }
        // Republished even when the versions differ, so the state always mirrors the map.
        _state.value = _state.value.copy(pendingTaskIds = pendingMutations.keys.toSet())
        // The waiter gets the run's outcome whatever the version check found.
        event.result.complete(event.resultValue)
    }

    private fun handleDeleteRequested(event: Event.DeleteRequested) {
        // These are the same early refusals as for a run, and each completes the waiter with
        // false.
        if (closed || !scope.isActive || pendingMutations.containsKey(event.taskId)) {
            event.result.complete(false)
            return
        }
        val index = _state.value.tasks.indexOfFirst { it.id == event.taskId }
        if (index < 0) {
            event.result.complete(false)
            return
        }
        val task = _state.value.tasks[index]
        val operationVersion = nextOperationVersion + 1L
        nextOperationVersion = operationVersion
        // The first-page revision at request time travels with the completion event.
        val baseRevision = successfulFirstPageRevision
        // The pending entry stores task.enabled, while the rollback itself uses the captured task
        // and index.
        pendingMutations[event.taskId] = PendingMutation(operationVersion, task.enabled)
        // Cleared by this delete's completion or by an external delete confirmation.
        pendingDeleteTaskIds += event.taskId
        // The task is removed optimistically. Its index and enabled flag are kept so a failed
        // delete can restore them.
        _state.value = _state.value.withTasks(_state.value.tasks.filterNot { it.id == event.taskId })
            .copy(pendingTaskIds = pendingMutations.keys.toSet())

        scope.launch {
            // The Boolean from deleteRemote decides both the final list and the waiter's answer.
            val success = deleteRemote(event.taskId)
            events.send(
                Event.DeleteCompleted(
                    taskId = event.taskId,
                    operationVersion = operationVersion,
                    task = task,
                    index = index,
                    baseRevision = baseRevision,
                    success = success,
                    result = event.result,
                ),
            )
        }
    }

    private fun handleDeleteCompleted(event: Event.DeleteCompleted) {
        val mutation = pendingMutations[event.taskId]
        // A stale completion must not clear a newer mutation on the same task id, so removal
        // requires a matching version.
        if (mutation?.operationVersion == event.operationVersion) {
            pendingMutations.remove(event.taskId)
        }
        // Unlike the version-checked mutation entry, the delete marker is dropped on every
        // completion.
        pendingDeleteTaskIds.remove(event.taskId)
        val baseTasks = _state.value.tasks
        val nextTasks = if (event.success) {
            // The id is remembered as deleted, and any refresh result parked for it is discarded.
            successfulDeleteTaskIds += event.taskId
            pendingDeleteRefreshResults.remove(event.taskId)
            // Filtering again drops a copy that a refresh may have restored while the delete was
            // pending.
            baseTasks.filterNot { it.id == event.taskId }
        } else {
            // A refresh that finished while the delete was pending wins over restoring the old position.
            val refreshResult = pendingDeleteRefreshResults.remove(event.taskId)
            if (refreshResult != null) {
                // Example: tasks [A, C], where B was being deleted and a parked refresh holds B',
                // become the sorted {A, C, B'}. With a null parked task they stay [A, C] and B is
                // gone. associateBy keeps one task per id, the last one seen.
                AutomationTaskMapper.sort(
                    (baseTasks.filterNot { it.id == event.taskId } + listOfNotNull(refreshResult.task))
                        .associateBy { it.id }
                        .values,
                )
            } else {
                baseTasks.toMutableList().apply {
                    // The captured index is clamped because the list may have shrunk meanwhile.
                    // Example: index 5 with 3 remaining tasks appends at position 3.
                    add(event.index.coerceAtMost(size), event.task)
                }
            }
        }
        _state.value = _state.value.withTasks(nextTasks)
            .copy(pendingTaskIds = pendingMutations.keys.toSet())
        event.result.complete(event.success)
    }

    // This clears every pending trace of the task, including toggles, so no later completion can
    // bring it back.
    private fun handleExternalDeleteConfirmed(taskId: String) {
        successfulDeleteTaskIds += taskId
        pendingDeleteTaskIds.remove(taskId)
        pendingDeleteRefreshResults.remove(taskId)
        pendingMutations.remove(taskId)
        pendingToggleTaskIds.remove(taskId)
        _state.value = _state.value.withTasks(_state.value.tasks.filterNot { it.id == taskId }).copy(
            pendingTaskIds = pendingMutations.keys.toSet(),
            pendingToggleTaskIds = pendingToggleTaskIds.toSet(),
        )
    }

    // Returns null on a failed page, a duplicate id, a refused cursor or the page cap. An
    // AutomationPageRequestException from fetchPage is not caught here and reaches the caller.
    private suspend fun fetchAllPages(): AutomationPageResult? {
        // Every page uses the first page's deadline offset, so all pages share one offset.
        val firstPageRequest = currentFirstPageRequest()
        val first = fetchPage(
            cursor = firstPageRequest.cursor,
            deadlineUtcOffset = firstPageRequest.deadlineUtcOffset,
        ) ?: return null
        val aggregated = LinkedHashMap<String, AutomationTask>()
        // Any duplicate task id across pages aborts the load with null. No merged list is
        // produced.
        checkDuplicateTaskIds(firstPageRequest.cursor, first.tasks, aggregated) ?: return null
        val nextCursor = first.nextCursor

        var cursor = nextCursor
        var pageCount = 1
        while (cursor != null) {
            // The first page already counts as one, so at most MAX_PAGE_COUNT requests are made.
            // Hitting the limit fails the whole load instead of returning a partial list.
            if (pageCount >= MAX_PAGE_COUNT) return null
            // Saved because cursor is reassigned below, while both checks need the value this page
            // was requested with.
            val cursorBeforeRequest = cursor
            val page = fetchPage(
                cursor = cursor,
                deadlineUtcOffset = firstPageRequest.deadlineUtcOffset,
            ) ?: return null
            checkDuplicateTaskIds(cursorBeforeRequest, page.tasks, aggregated) ?: return null
            // A null next cursor ends the loop. A non-null one that checkNextCursor refuses ends
            // the whole load with null.
            cursor = page.nextCursor?.let { checkNextCursor(cursorBeforeRequest, it) ?: return null }
            pageCount += 1
        }

        // Every page has been consumed, so the aggregated result never has a next cursor.
        return AutomationPageResult(
            tasks = AutomationTaskMapper.sort(aggregated.values),
            nextCursor = null,
        )
    }

    // Each request asks for MAX_PAGE_SIZE items. The outcome is a page, or null after a logged
    // local failure, or an AutomationPageRequestException on a business failure or missing data.
    private suspend fun fetchPage(
        cursor: Long,
        deadlineUtcOffset: AutomationUtcOffset,
    ): AutomationPageResult? {
        return try {
            val result = httpClient.getResult(
                hostType = KmpHostType.Remote,
                path = SCHEDULED_TASKS_PATH,
                headers = scheduledTaskHeaders(),
                query = mapOf(
                    "cursor" to cursor.toString(),
                    "page_size" to MAX_PAGE_SIZE.toString(),
                    "deadline_tz" to deadlineUtcOffset.toDeadlineTz(),
                ),
                options = OPTIONS,
                serializer = AutomationTaskListResponseDto.serializer(),
            )
            // A reply that logBusinessFailure flags, or one without data at either level, throws
            // with the raw result attached.
            val value = result
                .takeIf { !logBusinessFailure(it, operation = "load_tasks", path = SCHEDULED_TASKS_PATH, successCodes = SUCCESS_CODES) }
                ?.data
                ?.data
                ?: throw AutomationPageRequestException(result)
            // Items for which the mapper returns null are dropped rather than failing the page.
            val tasks = value.items.mapNotNull(AutomationTaskMapper::map)
            // A next cursor is kept only when it is strictly below the cursor just requested, or
            // when the request started from 0. Otherwise it becomes null and paging stops.
            // Example: cursor 1000 with next 900 keeps 900, but next 1000 or 1200 ends the list
            // here.
            val nextCursor = value.nextCursor.takeIf { cursor == 0L || it < cursor }
            AutomationPageResult(tasks = tasks, nextCursor = nextCursor)
        } catch (error: CancellationException) {
            throw error
        } catch (error: AutomationPageRequestException) {
            throw error
        } catch (error: Throwable) {
            logLocalFailure(operation = "load_tasks", error = error)
            null
        }
    }

    // One request for at most 50 enabled templates, with no paging.
    private suspend fun fetchTemplates(): List<AutomationTemplate>? {
        return try {
            val result = httpClient.getResult(
                hostType = KmpHostType.Remote,
                path = "/api/remote/v1/scheduled_task_templates",
                headers = scheduledTaskHeaders(),
                query = mapOf(
                    "page_size" to "50",
                    "enabled" to "true",
                ),
                options = OPTIONS,
                serializer = KmpBusinessResponse.serializer(AutomationTemplateListDataDto.serializer()),
            )
            // A business failure yields null rather than an empty list.
            if (logBusinessFailure(result, "KMP.Automation", "load_templates", "/api/remote/v1/scheduled_task_templates", SUCCESS_CODES)) {
                null
            } else {
                // Missing data throws and is logged as null below. Missing items become an empty
                // list.
                AutomationTemplateMapper.map(requireNotNull(result.data).data?.items ?: emptyList())
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            logLocalFailure(operation = "load_templates", error = error)
            null
        }
    }

}
