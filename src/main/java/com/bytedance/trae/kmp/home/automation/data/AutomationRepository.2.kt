package com.bytedance.trae.kmp.home.automation.data

import com.bytedance.trae.kmp.host.KmpHostEnvironment
import com.bytedance.trae.kmp.network.KmpHttpClient
import com.bytedance.trae.kmp.network.KmpHttpRequestOptions
import com.bytedance.trae.kmp.network.KmpRequestAuth
import com.bytedance.trae.kmp.repository.repositoryScope
import com.bytedance.trae.kmp.storage.KmpKeyValueStorage
import com.bytedance.trae.kmp.storage.KmpKeyValueStore
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.serialization.json.Json

internal open class AutomationRepository(
    private val httpClient: KmpHttpClient,
    ownerScope: CoroutineScope,
    private val languageProvider: () -> String = { KmpHostEnvironment.getLanguageCode() },
    private val timezoneProvider: () -> String = { TimeZone.currentSystemDefault().id },
    private val templateCacheStore: KmpKeyValueStore = KmpKeyValueStorage,
    private val nowMillis: () -> Long = { Clock.System.now().toEpochMilliseconds() },
    repositoryDispatcher: CoroutineDispatcher = Dispatchers.Default,
    initialState: AutomationState = AutomationState(),
) {
    // Unbounded, so send never suspends; callers wait only on their own deferred, and events queue
    // in the order they were sent.
    private val events = Channel<Event>(Channel.UNLIMITED)
    private val scope = repositoryScope(ownerScope, repositoryDispatcher)
    private val _state = MutableStateFlow(initialState)
    // Read-only view for callers; only this class can write _state.
    open val state: StateFlow<AutomationState> = _state.asStateFlow()
    private var closed = false
    private var nextOperationVersion = 0L
    private var successfulFirstPageRevision = 0L
    private val pendingMutations = mutableMapOf<String, PendingMutation>()
    private val pendingToggleTaskIds = mutableSetOf<String>()
    private val pendingUpdates = mutableMapOf<String, PendingUpdate>()
    private val pendingDeleteTaskIds = mutableSetOf<String>()
    private val pendingDeleteRefreshResults = mutableMapOf<String, PendingDeleteRefreshResult>()
    private val successfulDeleteTaskIds = mutableSetOf<String>()
    private val successfulMutationVersions = mutableMapOf<String, Long>()
    private val confirmedUpdates = mutableMapOf<String, ConfirmedUpdate>()
    private var templateCacheChecked = false
    private var templatesFreshUntilMillis: Long? = null
    private var templatesInFlight = false
    private var getInFlight = false
    private val templateWaiters = mutableListOf<CompletableDeferred<Boolean>>()

    init {
        scope.launch {
            // Events are reduced one at a time in arrival order; the loop ends when the channel is
            // closed or the scope is cancelled.
            for (event in events) reduce(event)
        }
    }

    open suspend fun loadFirstPage(): AutomationGetResult = requestGet(GetKind.Initial)

    open suspend fun refresh(): AutomationGetResult = requestGet(GetKind.Refresh)

    open suspend fun loadNextPage(): AutomationGetResult = requestGet(GetKind.NextPage)

    open suspend fun loadTask(taskId: String): AutomationTaskLoadResult {
        // A blank id fails at once, without queuing an event or sending a request.
        if (taskId.isBlank()) return AutomationTaskLoadResult.Failed
        val result = CompletableDeferred<AutomationTaskLoadResult>()
        return awaitOwnerBoundResult(result) {
            loadTaskRequest(taskId, result)
        }
    }

    open suspend fun cacheDetailTask(task: AutomationTask) {
        val completion = CompletableDeferred<Unit>()
        events.send(Event.DetailTaskCached(task, completion))
        // Returns only after the reducer completes the deferred sent with this event.
        completion.await()
    }

    private suspend fun requestGet(kind: GetKind): AutomationGetResult {
        val result = CompletableDeferred<AutomationGetResult>()
        // Fail the waiter if the repository scope is cancelled before the event is handled.
        val handle = scope.coroutineContext[Job]?.invokeOnCompletion { cause ->
            if (cause != null) result.completeExceptionally(cause)
        }
        try {
            events.send(Event.GetRequested(kind, result))
            return result.await()
        } finally {
            // Dispose the handler on every exit so repeated calls do not pile completion handlers
            // onto a long-lived scope Job.
            handle?.dispose()
        }
    }

    open suspend fun toggle(taskId: String, enabled: Boolean): Boolean {
        val result = CompletableDeferred<Boolean>()
        return awaitOwnerBoundResult(result) {
            toggleRequest(taskId, enabled, result)
        }
    }

    open suspend fun loadTemplates(force: Boolean): Boolean {
        val result = CompletableDeferred<Boolean>()
        return awaitOwnerBoundResult(result) {
            loadTemplatesRequest(force, result)
        }
    }

    open suspend fun run(taskId: String): AutomationRunResult {
        val result = CompletableDeferred<AutomationRunResult>()
        // Fail the waiter if the repository scope is cancelled before the event is handled.
        val handle = scope.coroutineContext[Job]?.invokeOnCompletion { cause ->
            if (cause != null) result.completeExceptionally(cause)
        }
        try {
            events.send(Event.RunRequested(taskId, result))
            return result.await()
        } finally {
            // As in requestGet, drop the handler whether the result arrived, failed or the caller
            // was cancelled.
            handle?.dispose()
        }
    }

    open suspend fun create(request: AutomationCreateRequest): AutomationMutationResult {
        // Invalid name or prompt input is rejected before any event is queued.
        if (!AutomationFormValidator.isValid(request.name, request.prompt, request.promptTemplate)) return AutomationMutationResult.Failure
        val result = CompletableDeferred<AutomationMutationResult>()
        return awaitOwnerBoundResult(result) {
            createRequest(request, result)
        }
    }

    private enum class GetKind { Initial, Refresh, NextPage }

    companion object {
        const val LOG_TAG = "KMP.Automation"
        const val PATH = "/api/remote/v1/scheduled_tasks"
        const val SCHEDULED_TASK_NOT_FOUND_CODE = 992800L
        const val TEMPLATE_CACHE_KEY = "automation_template_cache_v1"
        /**
         * One day: 24 * 60 * 60 * 1000 = 86,400,000 ms.
         */
        const val TEMPLATE_CACHE_TTL_MILLIS = 86400000L
        const val TEMPLATE_PATH = "/api/remote/v1/scheduled_task_templates"
        /**
         * Only code 0 counts as success; every other code is treated as an error.
         */
        private val SUCCESS_CODES = setOf(0L)
        private val SPECIAL_RUN_ERROR_CODES = setOf(991502L, 40141L, 40142L)
        private val OPTIONS = KmpHttpRequestOptions(
            "automation_scheduled_tasks",
            auth = KmpRequestAuth.CloudIdeJwtAuthorization,
        )
        /**
         * Response fields this model does not declare are skipped instead of failing decoding.
         */
        private val json = Json { ignoreUnknownKeys = true }
    }
}
