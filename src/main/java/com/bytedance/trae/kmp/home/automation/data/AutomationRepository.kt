/*
 * Turns cron task definitions into automation tasks, and keeps a list of those tasks plus
 * templates in one state flow that screens can observe. Each public suspend method wraps its
 * request in an event with a CompletableDeferred and sends it into an unbounded channel. One
 * coroutine drains that channel through reduce, so handlers read and write the repository's fields
 * one at a time. Handlers that need the network launch a child coroutine, which sends a completion
 * event back instead of writing state. Toggles, updates, runs and deletes record a versioned
 * pending mutation per task id, so late completions and page fetches are matched to the operation
 * they belong to.
 */
package com.bytedance.trae.kmp.home.automation.data

import com.bytedance.trae.kmp.home.tasks.TaskCustomModel
import com.bytedance.trae.kmp.home.tasks.TaskDefinition
import com.bytedance.trae.kmp.home.tasks.TaskDefinitionSource
import com.bytedance.trae.kmp.host.KmpHostEnvironment
import com.bytedance.trae.kmp.log.KmpALog
import com.bytedance.trae.kmp.log.logBusinessFailure
import com.bytedance.trae.kmp.network.KmpBusinessResponse
import com.bytedance.trae.kmp.network.KmpHostType
import com.bytedance.trae.kmp.network.KmpHttpClient
import com.bytedance.trae.kmp.network.KmpHttpRequestOptions
import com.bytedance.trae.kmp.network.KmpRequestAuth
import com.bytedance.trae.kmp.repository.repositoryScope
import com.bytedance.trae.kmp.storage.KmpKeyValueStorage
import com.bytedance.trae.kmp.storage.KmpKeyValueStore
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/**
 * Returns null unless the task id is non-blank and the trigger type equals "cron" in any letter
 * case. Only modes "work" and "code" are accepted, after lowercasing, so "Work" maps to Work and
 * any other mode yields null. The description is the text pulled out of the prompt template. The
 * schedule is parsed from the cron string, while the raw cron and template are kept alongside it.
 */
fun TaskDefinition.automationTask(): AutomationTask? {
    if (taskId.isBlank() || !triggerType.equals("cron", ignoreCase = true)) return null
    // The else branch returns from the whole function, so an unknown mode drops the task rather
    // than defaulting it.
    val taskMode = when (mode.lowercase()) {
        "work" -> AutomationTaskMode.Work
        "code" -> AutomationTaskMode.Code
        else -> return null
    }
    // Any source other than Local maps to Cloud.
    return AutomationTask(
        id = taskId,
        name = title,
        mode = taskMode,
        description = AutomationTaskMapper.extractPromptText(promptTemplate),
        enabled = enabled,
        schedule = AutomationCronParser.parse(cron),
        createdAt = createdAt,
        updatedAt = updatedAt,
        promptTemplate = promptTemplate,
        cron = cron,
        timezone = timezone,
        modelName = modelName,
        customModel = customModel?.toAutomationCustomModel(),
        repoUrl = repoUrl,
        ref = ref,
        source = if (source == TaskDefinitionSource.Local) AutomationTaskSource.Local else AutomationTaskSource.Cloud,
        cliId = cliId,
    )
}

/**
 * Copies every field one to one; no value is changed on the way.
 */
private fun TaskCustomModel.toAutomationCustomModel(): AutomationCustomModel = AutomationCustomModel(
    provider = provider,
    isPreset = isPreset,
    configName = configName,
    configSource = configSource,
    modelName = modelName,
    displayModelName = displayModelName,
    useRemoteService = useRemoteService,
    multimodal = multimodal,
    promptMaxTokens = promptMaxTokens,
    toolcallHistoryMaxTokens = toolcallHistoryMaxTokens,
)

/**
 * Overlays a partial edit: a null request field keeps the current value. The schedule is re-parsed
 * only when the request carries a cron. For example, cron "0 9 * * *" with a null name keeps the
 * name but replaces both cron and schedule. When the model is touched, customModel is replaced
 * even by null, which clears it, and the name falls back as noted below.
 */
internal fun AutomationTask.applyUpdateRequest(request: AutomationUpdateRequest): AutomationTask =
    copy(
        name = request.name ?: name,
        description = request.prompt ?: description,
        promptTemplate = request.promptTemplate ?: promptTemplate,
        cron = request.cron ?: cron,
        schedule = request.cron?.let { AutomationCronParser.parse(it) } ?: schedule,
        repoUrl = request.repoUrl ?: repoUrl,
        ref = request.ref ?: ref,
        // A touched model without a name keeps the current model name
        modelName = (if (request.modelTouched) request.modelName else null) ?: modelName,
        customModel = if (request.modelTouched) request.customModel else customModel,
    )

/**
 * Compares only the fields the request set, so an edit of just the name matches as soon as the
 * names agree, whatever the other fields hold. handleGetCompleted uses this to decide whether a
 * fetched snapshot already reflects an update the server confirmed. A touched model must match
 * both the model name and the custom model.
 */
internal fun AutomationTask.matchesConfirmedUpdate(
    confirmed: AutomationTask,
    request: AutomationUpdateRequest,
): Boolean =
    (request.name == null || name == confirmed.name) &&
        (request.prompt == null || description == confirmed.description) &&
        (request.promptTemplate == null || promptTemplate == confirmed.promptTemplate) &&
        (request.cron == null || cron == confirmed.cron) &&
        (request.repoUrl == null || repoUrl == confirmed.repoUrl) &&
        (request.ref == null || ref == confirmed.ref) &&
        (!request.modelTouched || (modelName == confirmed.modelName && customModel == confirmed.customModel))

/**
 * Holds automation tasks and templates in a state flow, with every mutation of the maps and
 * counters routed through one event loop. Repository state lives in plain mutable fields and
 * changes only inside these handlers; coroutine work reports back by sending events, never by
 * writing state directly.
 */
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
    // UNLIMITED capacity means send never suspends for room, and trySend from a catch block fails
    // only once the channel is closed.
    private val events = Channel<Event>(Channel.UNLIMITED)
    // Every network coroutine is launched here. Its Job is watched by waiting callers, its
    // isActive flag is checked by handlers, and close cancels it.
    private val scope = ownerScope.repositoryScope(repositoryDispatcher)
    private val _state = MutableStateFlow(initialState)
    // Read-only view; it is written only by handlers running on the event loop.
    open val state: StateFlow<AutomationState> = _state.asStateFlow()
    // Set by close; handlers check it together with scope.isActive and answer with a failure or
    // Ignored.
    private var closed = false
    // Incremented before each toggle, update, run and delete. A get reads it without incrementing,
    // so a get started after mutation 3 carries version 3. In handleGetCompleted, a pending delete
    // with version 3 and a refresh carrying 3 satisfy 3 >= 3, so the refresh counts as started
    // after the delete.
    private var nextOperationVersion = 0L
    // Counts successful first-page loads and refreshes; a delete copies the current value into its
    // completion event.
    private var successfulFirstPageRevision = 0L
    // Holds one entry per task id with an operation in flight. That entry blocks any further
    // toggle, update, run or delete on the same id. Its keys are copied into state.pendingTaskIds
    // after every change.
    private val pendingMutations = mutableMapOf<String, PendingMutation>()
    // The subset of pending ids that come from toggles, mirrored into togglePendingTaskIds.
    private val pendingToggleTaskIds = mutableSetOf<String>()
    // Edits in flight; each fetched snapshot of the task is overlaid with the request, so a
    // refresh does not hide the edit.
    private val pendingUpdates = mutableMapOf<String, PendingUpdate>()
    // Ids removed locally while their delete call runs; fetched pages drop them.
    private val pendingDeleteTaskIds = mutableSetOf<String>()
    // The task as seen by a refresh that started after the delete began. A null task means that
    // refresh did not contain it; the entry is used only if the delete fails.
    private val pendingDeleteRefreshResults = mutableMapOf<String, PendingDeleteRefreshResult>()
    // Ids that were deleted for good. They are filtered out of every later page, even if the
    // server still returns them.
    private val successfulDeleteTaskIds = mutableSetOf<String>()
    // The version of the last successful toggle per task. A get that started before that version
    // keeps the local enabled flag.
    private val successfulMutationVersions = mutableMapOf<String, Long>()
    // The task the server returned after an update, with its request. It replaces fetched
    // snapshots until one of them matches it.
    private val confirmedUpdates = mutableMapOf<String, ConfirmedUpdate>()
    // The disk cache is read at most once. Later non-forced loads outside the freshness window go
    // straight to the network.
    private var templateCacheChecked = false
    // Epoch millis until which a non-forced load is answered true without any work; null until
    // templates load once.
    private var templatesFreshUntilMillis: Long? = null
    private var templatesInFlight = false
    // Only one get runs at a time, whatever its kind; a second get returns Ignored instead of
    // queueing.
    private var getInFlight = false
    // Every caller waiting on the current template load; all of them get the same outcome.
    private val templateWaiters = mutableListOf<CompletableDeferred<Boolean>>()

    // The single consumer of the channel. Events are handled in the order they were sent, and the
    // loop ends when close closes the channel.
    init {
        scope.launch {
            for (event in events) reduce(event)
        }
    }

    // Starts without a page token, marks isLoadingFirstPage and clears nextPageFailed.
    open suspend fun loadFirstPage(): AutomationGetResult = requestGet(GetKind.Initial)

    // Like the first-page load, but sets isRefreshing and leaves nextPageFailed untouched.
    open suspend fun refresh(): AutomationGetResult = requestGet(GetKind.Refresh)

    // Ignored when no next-page token is stored. New tasks are merged into the current list
    // instead of replacing it.
    open suspend fun loadNextPage(): AutomationGetResult = requestGet(GetKind.NextPage)

    // A blank id fails without sending any event. On Content, the loaded task is merged into the
    // list as well as returned.
    open suspend fun loadTask(taskId: String): AutomationTaskLoadResult {
        if (taskId.isBlank()) return AutomationTaskLoadResult.Failed
        val result = CompletableDeferred<AutomationTaskLoadResult>()
        return awaitOwnerBoundResult(result) {
            loadTaskRequest(taskId, result)
        }
    }

    // Suspends until the loop has merged the task by id, so state already holds it when this
    // returns. Unlike the other requests, it does not watch the scope's Job.
    open suspend fun cacheDetailTask(task: AutomationTask) {
        val completion = CompletableDeferred<Unit>()
        events.send(Event.DetailTaskCached(task, completion))
        completion.await()
    }

    // Repeats the pattern of awaitOwnerBoundResult inline. Disposing in finally detaches the
    // handler once the caller has a result or is cancelled.
    private suspend fun requestGet(kind: GetKind): AutomationGetResult {
        val result = CompletableDeferred<AutomationGetResult>()
        // Fail the waiter if the repository scope is cancelled before the event is handled.
        val handle = scope.coroutineContext[Job]?.invokeOnCompletion { cause ->
            if (cause != null) result.completeExceptionally(cause)
        }
        try {
            events.send(Event.GetRequested(kind, result))
            // Rethrows the CancellationException when the launched fetch is cancelled and
            // handleGetCancelled fails the deferred.
            return result.await()
        } finally {
            handle?.dispose()
        }
    }

    // Answers false when the task is unknown, already has the requested value, or has another
    // operation pending. Otherwise it answers whether the server accepted the change.
    open suspend fun toggle(taskId: String, enabled: Boolean): Boolean {
        val result = CompletableDeferred<Boolean>()
        return awaitOwnerBoundResult(result) {
            toggleRequest(taskId, enabled, result)
        }
    }

    // force skips both the freshness window and the disk cache; a load already in flight is joined
    // either way.
    open suspend fun loadTemplates(force: Boolean): Boolean {
        val result = CompletableDeferred<Boolean>()
        return awaitOwnerBoundResult(result) {
            loadTemplatesRequest(force, result)
        }
    }

    // Fails at once when the task is missing from the list or has another operation pending.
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
            handle?.dispose()
        }
    }

    // An invalid form fails here, with no event and no network call.
    open suspend fun create(request: AutomationCreateRequest): AutomationMutationResult {
        if (!AutomationFormValidator.isValid(request.name, request.prompt, request.promptTemplate)) return AutomationMutationResult.Failure
        val result = CompletableDeferred<AutomationMutationResult>()
        return awaitOwnerBoundResult(result) {
            createRequest(request, result)
        }
    }

    // Every check before the event runs in the caller's coroutine; the handler repeats the lookup
    // and the pending check on the loop.
    open suspend fun update(
        id: String,
        request: AutomationUpdateRequest
    ): AutomationMutationResult {
        if (id.isBlank()) return AutomationMutationResult.Failure
        // A request that changes nothing counts as a failure rather than a no-op success.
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
        // Reads state.value outside the event loop, so the task can still vanish before the
        // handler runs; handleUpdateRequested looks it up again.
        val current = state.value.tasks.firstOrNull { it.id == id }
            ?: return AutomationMutationResult.Failure
        val nextName = request.name ?: current.name
        // A null current description is validated as an empty prompt.
        val nextPrompt = request.prompt ?: current.description.orEmpty()
        // Name and prompt are validated with their merged values; the template is passed exactly
        // as the request gives it, which may be null.
        if (!AutomationFormValidator.isValid(nextName, nextPrompt, request.promptTemplate)) {
            return AutomationMutationResult.Failure
        }
        val result = CompletableDeferred<AutomationMutationResult>()
        return awaitOwnerBoundResult(result) {
            sendUpdateRequested(id, request, result)
        }
    }

    // The task leaves the list at once and comes back if the server call fails.
    open suspend fun delete(id: String): Boolean {
        val result = CompletableDeferred<Boolean>()
        return awaitOwnerBoundResult(result) {
            sendDeleteRequested(id, result)
        }
    }

    // Not suspending: trySend puts the event on the unbounded channel, and once close has run the
    // event is not delivered.
    open fun confirmExternalDelete(taskId: String) {
        if (taskId.isBlank()) return
        events.trySend(Event.ExternalDeleteConfirmed(taskId = taskId))
    }

    // Fails the pending result if the repository scope completes before it is answered.
    private suspend fun <T> awaitOwnerBoundResult(
        result: CompletableDeferred<T>,
        send: suspend () -> Unit
    ): T {
        // The handler is registered before send, so a scope that completes between sending and
        // awaiting still fails the waiter. Normal completion passes a null cause and leaves the
        // result alone.
        val handle = scope.coroutineContext[Job]?.invokeOnCompletion { error ->
            if (error != null) result.completeExceptionally(error)
        }
        return try {
            send()
            // Waits for the handler, or the launched coroutine's completion event, to complete
            // result.
            result.await()
        } finally {
            handle?.dispose()
        }
    }

    // These only pass result along; they never complete it here.
    private suspend fun createRequest(
        request: AutomationCreateRequest,
        result: CompletableDeferred<AutomationMutationResult>,
    ) {
        events.send(Event.CreateRequested(request, result))
    }

    private suspend fun sendDeleteRequested(taskId: String, result: CompletableDeferred<Boolean>) {
        events.send(Event.DeleteRequested(taskId, result))
    }

    private suspend fun loadTaskRequest(
        taskId: String,
        result: CompletableDeferred<AutomationTaskLoadResult>,
    ) {
        events.send(Event.TaskRequested(taskId, result))
    }

    private suspend fun loadTemplatesRequest(
        force: Boolean,
        result: CompletableDeferred<Boolean>,
    ) {
        events.send(Event.TemplatesRequested(force, result))
    }

    private suspend fun toggleRequest(
        taskId: String,
        enabled: Boolean,
        result: CompletableDeferred<Boolean>,
    ) {
        events.send(Event.ToggleRequested(taskId, enabled, result))
    }

    private suspend fun sendUpdateRequested(
        taskId: String,
        request: AutomationUpdateRequest,
        result: CompletableDeferred<AutomationMutationResult>,
    ) {
        events.send(Event.UpdateRequested(taskId, request, result))
    }

    // Runs only on the loop coroutine and never suspends. Any suspending work is launched, and its
    // outcome comes back as another event.
    private fun reduce(event: Event) {
        when (event) {
            is Event.GetRequested -> handleGetRequested(event)
            is Event.GetCompleted -> handleGetCompleted(event)
            is Event.GetCancelled -> handleGetCancelled(event)
            is Event.TaskRequested -> handleTaskRequested(event)
            is Event.TaskCompleted -> handleTaskCompleted(event)
            is Event.DetailTaskCached -> {
                // Merges before completing, so cacheDetailTask resumes only once state holds the
                // task.
                cacheLoadedTask(event.task)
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

    // The order of the checks matters: closed first, then the in-flight flag, then a missing
    // token. Each of them answers Ignored without touching state.
    private fun handleGetRequested(event: Event.GetRequested) {
        if (closed || !scope.isActive) {
            event.result.complete(AutomationGetResult.Ignored)
            return
        }
        val snapshot = _state.value
        // Only a next-page request sends a token; an initial load or a refresh always asks for the
        // first page.
        val token = when (event.kind) {
            GetKind.NextPage -> snapshot.nextPageToken
            GetKind.Initial, GetKind.Refresh -> null
        }
        // For example, a refresh sent while a next-page load runs returns Ignored, as does a
        // next-page request after the last page, where the token is null.
        if (getInFlight || (event.kind == GetKind.NextPage && token == null)) {
            event.result.complete(AutomationGetResult.Ignored)
            return
        }
        getInFlight = true
        // Captured without incrementing, so mutations started later get higher versions than this
        // get.
        val version = nextOperationVersion
        _state.value = when (event.kind) {
            GetKind.Initial -> snapshot.copy(isLoadingFirstPage = true, nextPageFailed = false)
            GetKind.Refresh -> snapshot.copy(isRefreshing = true)
            GetKind.NextPage -> snapshot.copy(isLoadingNextPage = true)
        }
        // The fetch result, including a null failure page, returns as GetCompleted; only
        // cancellation takes the other path.
        scope.launch {
            try {
                val page = fetchPage(token)
                events.send(
                    Event.GetCompleted(
                        kind = event.kind,
                        token = token,
                        requestVersion = version,
                        response = page,
                        result = event.result
                    )
                )
            } catch (throwable: CancellationException) {
                // A cancelled coroutine must not suspend, so trySend queues the cleanup event. The
                // rethrow then lets the cancellation finish normally.
                events.trySend(
                    Event.GetCancelled(
                        kind = event.kind,
                        error = throwable,
                        result = event.result
                    )
                )
                throw throwable
            }
        }
    }
    // Builds the new list from the fetched page, then protects every local change still in flight:
    // deletes, confirmed and pending updates, and toggles.
    private fun handleGetCompleted(effect: Event.GetCompleted) {
        // Cleared before the closed check, so a later get is not blocked even when this result is
        // ignored.
        getInFlight = false
        if (closed || !scope.isActive) {
            effect.result.complete(AutomationGetResult.Ignored)
            return
        }
        val current = _state.value
        val response = effect.response
        // A failed fetch clears all three loading flags; nextPageFailed is set only when the next
        // page was the one that failed.
        if (response == null) {
            _state.value = current.copy(
                isLoadingFirstPage = false,
                isRefreshing = false,
                isLoadingNextPage = false,
                nextPageFailed = effect.kind == GetKind.NextPage
            )
            effect.result.complete(AutomationGetResult.Failed)
            return
        }

        val snapshotTasks = AutomationTaskMapper.mapPage(response.items)
        // Only first-page loads and refreshes count as a fresh view. Each delete that began at or
        // before this get's version records what the page showed for its task. That is null if the
        // page lacked it.
        if (effect.kind != GetKind.NextPage) {
            pendingDeleteTaskIds.forEach { taskId ->
                val mutation = pendingMutations[taskId] ?: return@forEach
                // A get started before the delete, with a lower version, is skipped because it
                // cannot say whether the delete took effect.
                if (effect.requestVersion >= mutation.operationVersion) {
                    pendingDeleteRefreshResults[taskId] = PendingDeleteRefreshResult(
                        task = snapshotTasks.find { it.id == taskId }
                    )
                }
            }
        }
        // Removed ids stay out of the list, even when the server still returns them.
        val responseTasks = snapshotTasks
            .filterNot { it.id in successfulDeleteTaskIds || it.id in pendingDeleteTaskIds }
        val confirmedTaskIds = mutableSetOf<String>()
        // For a task with a confirmed update: a matching snapshot is used and the confirmation is
        // dropped below. A snapshot that does not match yet is replaced by the confirmed task.
        val fetchedTasks = responseTasks.map { snapshot ->
            confirmedUpdates[snapshot.id]?.let { confirmed ->
                when {
                    snapshot.matchesConfirmedUpdate(confirmed.task, confirmed.request) ->
                        confirmedTaskIds.add(snapshot.id)
                    else -> return@map confirmed.task
                }
            }
            // An update still in flight is applied on top of the fetched snapshot.
            val withLocalEdit = pendingUpdates[snapshot.id]?.request
                ?.let { snapshot.applyUpdateRequest(it) }
                ?: snapshot
            // While any operation on the task is pending, the enabled value held when it started
            // replaces the fetched one.
            val pendingEnabled = pendingMutations[snapshot.id]?.previousEnabled
            // Only a toggle committed with a higher version than this get counts, because the
            // fetch may predate it.
            val committedVersion = successfulMutationVersions[snapshot.id]
                ?.takeIf { it > effect.requestVersion }
            // A toggle committed after this request started wins over the fetched value.
            val afterRequestStartedEnabled = committedVersion?.let { _ ->
                current.tasks.firstOrNull { it.id == snapshot.id }?.enabled
            }
            // A pending value wins over a committed one; when neither exists, the fetched enabled
            // flag stands.
            val enabled = pendingEnabled ?: afterRequestStartedEnabled
            if (enabled == null) withLocalEdit else withLocalEdit.copy(enabled = enabled)
        }
        // Next-page results are appended and deduplicated by id, and associateBy keeps the later
        // entry. So a task in both the list and the new page takes the fetched copy, then the
        // whole list is sorted.
        val mappedTasks = if (effect.kind == GetKind.NextPage) {
            AutomationTaskMapper.sort((current.tasks + fetchedTasks).associateBy { it.id }.values)
        } else {
            AutomationTaskMapper.sort(fetchedTasks)
        }
        // A blank token is stored as null, which stops further next-page loads.
        _state.value = current.withTasks(mappedTasks).copy(
            nextPageToken = response.nextPageToken?.takeIf { it.isNotBlank() },
            hasLoadedFirstPage = true,
            isLoadingFirstPage = false,
            isRefreshing = false,
            isLoadingNextPage = false,
            nextPageFailed = false,
            pendingTaskIds = pendingMutations.keys.toSet()
        )
        // Only first-page loads and refreshes advance the revision.
        if (effect.kind != GetKind.NextPage) successfulFirstPageRevision += 1
        // Removal happens after the map, so every snapshot of this page was compared against the
        // confirmed task first.
        confirmedTaskIds.forEach(confirmedUpdates::remove)
        // Returns the ids this fetch contributed, and whether the list was replaced (true) or
        // appended to (false).
        effect.result.complete(
            AutomationGetResult.Success(fetchedTasks.map { it.id }, effect.kind != GetKind.NextPage)
        )
    }

    // Clears the in-flight flag and only the loading flag of this kind. The result then fails with
    // the cancellation, so requestGet rethrows it.
    private fun handleGetCancelled(effect: Event.GetCancelled) {
        getInFlight = false
        val current = _state.value
        _state.value = when (effect.kind) {
            GetKind.Initial -> current.copy(isLoadingFirstPage = false)
            GetKind.Refresh -> current.copy(isRefreshing = false)
            GetKind.NextPage -> current.copy(isLoadingNextPage = false)
        }
        effect.result.completeExceptionally(effect.error)
    }

    // The enabled flag in state is not changed until the server answers; only the pending sets
    // change here.
    private fun handleToggleRequested(effect: Event.ToggleRequested) {
        // A second operation on the same task is refused, never queued.
        if (closed || !scope.isActive || effect.taskId in pendingMutations) {
            effect.result.complete(false)
            return
        }
        val target = _state.value.tasks.firstOrNull { it.id == effect.taskId }
        // Asking for the value the task already has answers false without a network call.
        if (target == null || target.enabled == effect.enabled) {
            effect.result.complete(false)
            return
        }
        // Pre-increment, so this toggle's version is higher than that of any get already running.
        val operationVersion = ++nextOperationVersion
        // Stores the enabled value before the change, so a failure can put it back and refreshes
        // can show it meanwhile.
        pendingMutations[effect.taskId] = PendingMutation(operationVersion, target.enabled)
        pendingToggleTaskIds += effect.taskId
        _state.value = _state.value.copy(
            pendingTaskIds = pendingMutations.keys.toSet(),
            togglePendingTaskIds = pendingToggleTaskIds.toSet()
        )
        // A normal return, success or failure, is sent as ToggleCompleted; cancellation goes
        // through ToggleCancelled.
        scope.launch {
            try {
                val succeeded = patch(effect.taskId, effect.enabled)
                events.send(
                    Event.ToggleCompleted(
                        taskId = effect.taskId,
                        enabled = effect.enabled,
                        operationVersion = operationVersion,
                        succeeded = succeeded,
                        result = effect.result
                    )
                )
            } catch (error: CancellationException) {
                events.trySend(Event.ToggleCancelled(effect.taskId, operationVersion, error, effect.result))
                throw error
            }
        }
    }

    // Applies the server's answer only to the operation it belongs to.
    private fun handleToggleCompleted(effect: Event.ToggleCompleted) {
        if (closed || !scope.isActive) {
            effect.result.complete(false)
            return
        }
        // No pending entry, for example after an external delete cleared it, answers false and
        // leaves state alone.
        val mutation = pendingMutations[effect.taskId] ?: run {
            effect.result.complete(false)
            return
        }
        // A completion from an older operation on the same task leaves state untouched.
        if (mutation.operationVersion != effect.operationVersion) {
            effect.result.complete(false)
            return
        }
        pendingMutations.remove(effect.taskId)
        pendingToggleTaskIds.remove(effect.taskId)
        val current = _state.value
        // On success, the version is recorded so gets started earlier keep this value. On failure,
        // the enabled value from before the toggle is written back.
        val tasks = if (effect.succeeded) {
            successfulMutationVersions[effect.taskId] = effect.operationVersion
            current.tasks.map { task ->
                if (task.id == effect.taskId) task.copy(enabled = effect.enabled) else task
            }
        } else {
            current.tasks.map { task ->
                if (task.id == effect.taskId) task.copy(enabled = mutation.previousEnabled) else task
            }
        }
        _state.value = current.withTasks(tasks).copy(
            pendingTaskIds = pendingMutations.keys.toSet(),
            togglePendingTaskIds = pendingToggleTaskIds.toSet()
        )
        // The caller gets the server outcome, even though state was already rewritten above.
        effect.result.complete(effect.succeeded)
    }

    // Clears the pending entry only when it still belongs to this operation. The waiter fails with
    // the cancellation either way.
    private fun handleToggleCancelled(effect: Event.ToggleCancelled) {
        val mutation = pendingMutations[effect.taskId]
        if (mutation != null && mutation.operationVersion == effect.operationVersion) {
            pendingMutations.remove(effect.taskId)
            pendingToggleTaskIds.remove(effect.taskId)
            _state.value = _state.value.copy(
                pendingTaskIds = pendingMutations.keys.toSet(),
                togglePendingTaskIds = pendingToggleTaskIds.toSet()
            )
        }
        effect.result.completeExceptionally(effect.error)
    }

    // Checks closed first, then joins any load in flight, then tests the freshness window before
    // starting a new load.
    private fun handleTemplatesRequested(effect: Event.TemplatesRequested) {
        if (closed || !scope.isActive) {
            effect.result.complete(false)
            return
        }
        // The waiter is completed with the outcome of the load already running.
        if (templatesInFlight) {
            templateWaiters += effect.result
            return
        }
        // For example, with the window ending at 1,000 and now at 999, a non-forced request
        // answers true without loading. At 1,000 or later it loads again.
        if (!effect.force && templatesFreshUntilMillis?.let { nowMillis() < it } == true) {
            effect.result.complete(true)
            return
        }
        templatesInFlight = true
        templateWaiters += effect.result
        _state.value = _state.value.copy(isLoadingTemplates = true)
        // Only the first non-forced load reads the disk cache; forced loads and every later one go
        // to the network.
        if (effect.force || templateCacheChecked) {
            fetchTemplatesEffect()
        } else {
            // Set before the read is launched, so a second request cannot start another disk read.
            templateCacheChecked = true
            scope.launch {
                events.send(Event.TemplateCacheLoaded(readFreshTemplateCache()))
            }
        }
    }

    // A missing or stale cache falls through to the network, and templatesInFlight stays true
    // until that call answers.
    private fun handleTemplateCacheLoaded(effect: Event.TemplateCacheLoaded) {
        val cache = effect.cache
        if (cache == null) {
            fetchTemplatesEffect()
            return
        }
        // The window counts from when the cache was written. A cache written 20 hours before being
        // read stays fresh for about 4 more hours.
        templatesInFlight = false
        // Cached templates stay fresh for one day.
        templatesFreshUntilMillis = cache.cachedAtMillis + TEMPLATE_CACHE_TTL_MILLIS
        _state.value = _state.value.copy(
            templates = AutomationTemplateMapper.map(cache.templates),
            hasLoadedTemplates = true,
            isLoadingTemplates = false
        )
        completeTemplateWaiters(true)
    }

    // Network failures come back as null templates. Cancellation sends no event; close completes
    // the waiters itself.
    private fun fetchTemplatesEffect() {
        scope.launch { events.send(Event.TemplatesCompleted(fetchTemplates())) }
    }

    // Success restarts the freshness window from now and writes the disk cache without waiting.
    // Failure keeps the old templates but still completes every waiter with false.
    private fun handleTemplatesCompleted(event: Event.TemplatesCompleted) {
        // Cleared before the closed check, so a later load can start.
        templatesInFlight = false
        if (closed || !scope.isActive) {
            completeTemplateWaiters(false)
            return
        }
        val templates = event.templates
        if (templates != null) {
            templatesFreshUntilMillis = nowMillis() + TEMPLATE_CACHE_TTL_MILLIS
            val cache = AutomationTemplateCache(nowMillis(), templates.map { template -> template.toCacheDto() })
            // The write runs off the loop. runCatching keeps a storage error from failing the
            // coroutine, and the outcome comes back as its own event.
            scope.launch {
                val saved = runCatching {
                    templateCacheStore.putString(TEMPLATE_CACHE_KEY, json.encodeToString(cache))
                }
                events.send(Event.TemplateCacheWriteCompleted(saved.isSuccess))
            }
        }
        // hasLoadedTemplates never goes from true back to false, even when a reload fails.
        _state.value = _state.value.copy(
            templates = templates ?: _state.value.templates,
            hasLoadedTemplates = templates != null || _state.value.hasLoadedTemplates,
            isLoadingTemplates = false,
        )
        completeTemplateWaiters(templates != null)
    }

    // A create has no pending entry and adds nothing before the server answers; the task joins the
    // list only after a successful response.
    private fun handleCreateRequested(event: Event.CreateRequested) {
        if (closed || !scope.isActive) {
            event.result.complete(AutomationMutationResult.Failure)
            return
        }
        scope.launch {
            events.send(Event.CreateCompleted(createRemote(event.request), event.result))
        }
    }

    // A null task means the server call or its response check failed.
    private fun handleCreateCompleted(event: Event.CreateCompleted) {
        if (closed || !scope.isActive) {
            event.result.complete(AutomationMutationResult.Failure)
            return
        }
        event.task?.let { task ->
            // A task with an already known id replaces the existing entry.
            _state.value = _state.value.withTasks(
                AutomationTaskMapper.sort((_state.value.tasks + task).associateBy { existing -> existing.id }.values),
            )
        }
        event.result.complete(event.task?.let(AutomationMutationResult::Success) ?: AutomationMutationResult.Failure)
    }

    // Records the edit as pending but leaves the list as is. Refreshes overlay the edit until the
    // completion arrives.
    private fun handleUpdateRequested(event: Event.UpdateRequested) {
        // A task with any pending operation refuses the update.
        if (closed || !scope.isActive || pendingMutations.containsKey(event.taskId)) {
            event.result.complete(AutomationMutationResult.Failure)
            return
        }
        val previous = _state.value.tasks.find { task -> task.id == event.taskId }
        if (previous == null) {
            event.result.complete(AutomationMutationResult.Failure)
            return
        }
        val operationVersion = ++nextOperationVersion
        pendingMutations[event.taskId] = PendingMutation(operationVersion, previous.enabled)
        // Keeps the request so handleGetCompleted can overlay it on fetched snapshots.
        pendingUpdates[event.taskId] = PendingUpdate(operationVersion, event.request)
        _state.value = _state.value.copy(pendingTaskIds = pendingMutations.keys.toSet())
        // updateRemote runs while the event is being built, so the event is sent only after the
        // network call returns.
        scope.launch {
            try {
                events.send(
                    Event.UpdateCompleted(
                        taskId = event.taskId,
                        operationVersion = operationVersion,
                        request = event.request,
                        task = updateRemote(event.taskId, event.request),
                        result = event.result,
                    ),
                )
            } catch (cause: CancellationException) {
                // Clears the pending state without suspending, then keeps the cancellation going.
                events.trySend(
                    Event.UpdateCancelled(
                        taskId = event.taskId,
                        operationVersion = operationVersion,
                        error = cause,
                        result = event.result,
                    ),
                )
                throw cause
            }
        }
    }

    // Acts only on the completion of the operation currently recorded for the task.
    private fun handleUpdateCompleted(event: Event.UpdateCompleted) {
        val pending = pendingUpdates[event.taskId] ?: return
        if (pending.operationVersion != event.operationVersion) {
            return
        }
        // Both pending entries are cleared before the list is rebuilt, so pendingTaskIds drops
        // this id in the same state write.
        pendingUpdates.remove(event.taskId)
        pendingMutations.remove(event.taskId)
        // The request is applied again on top of the server's task, so the edited fields show the
        // local values even if the response lags.
        val task = event.task?.applyUpdateRequest(event.request)
        if (task != null) {
            // Kept until a later fetched snapshot matches, so a refresh served from older data
            // cannot undo the edit.
            confirmedUpdates[event.taskId] = ConfirmedUpdate(event.operationVersion, task, event.request)
        }
        // Without a returned task the list is kept as is; otherwise the entry with this id is
        // replaced and the list sorted again.
        _state.value = _state.value
            .withTasks(
                if (task == null) {
                    _state.value.tasks
                } else {
                    AutomationTaskMapper.sort(
                        _state.value.tasks
                            .map { existing -> if (existing.id == event.taskId) task else existing },
                    )
                },
            )
            .copy(
                pendingTaskIds = pendingMutations.keys.toSet(),
            )
        event.result.complete(task?.let(AutomationMutationResult::Success) ?: AutomationMutationResult.Failure)
    }

    // Clears the pending entries only when they still belong to this operation, then fails the
    // waiter with the cancellation.
    private fun handleUpdateCancelled(event: Event.UpdateCancelled) {
        val pending = pendingUpdates[event.taskId]
        if (pending?.operationVersion == event.operationVersion) {
            pendingUpdates.remove(event.taskId)
            pendingMutations.remove(event.taskId)
            _state.value = _state.value.copy(pendingTaskIds = pendingMutations.keys.toSet())
        }
        event.result.completeExceptionally(event.error)
    }

    // The list is copied and cleared before any waiter is completed, so it is empty before any
    // waiter resumes.
    private fun completeTemplateWaiters(success: Boolean) {
        templateWaiters.toList().also { templateWaiters.clear() }.forEach { waiter ->
            waiter.complete(success)
        }
    }

    // A missing or unparsable entry becomes null through runCatching, and so does one outside the
    // time window.
    private fun readFreshTemplateCache(): AutomationTemplateCache? =
        runCatching {
            json.decodeFromString<AutomationTemplateCache>(
                templateCacheStore.getString(TEMPLATE_CACHE_KEY, "").orEmpty(),
            )
        }.getOrNull()?.takeIf { cached ->
            val age = nowMillis() - cached.cachedAtMillis
            // Accepts ages from zero up to, but not including, one TTL. An age of exactly
            // 86,400,000 ms is stale, and a negative age, from a timestamp in the future, is
            // rejected.
            age in 0 until TEMPLATE_CACHE_TTL_MILLIS
        }

    // Order matters: closed is set before the waiters fail. The channel then closes, so later
    // sends throw. Cancelling the scope last fires the completion handlers, which fail the callers
    // still waiting.
    fun close() {
        closed = true
        completeTemplateWaiters(false)
        events.close()
        scope.cancel()
    }

    // Marks the task as pending while the trigger call runs, which blocks other operations on it;
    // the list itself is not changed.
    private fun handleRunRequested(event: Event.RunRequested) {
        if (closed || !scope.isActive || pendingMutations.containsKey(event.taskId) || _state.value.tasks.none { it.id == event.taskId }) {
            event.result.complete(AutomationRunResult.Failure)
            return
        }

        // Same effect as the pre-increment used by toggle and update.
        val operationVersion = nextOperationVersion + 1L
        nextOperationVersion = operationVersion
        val taskId = event.taskId
        // first cannot throw, since the guard above returned when no task had this id.
        val originalEnabled = _state.value.tasks.first { it.id == event.taskId }.enabled
        pendingMutations[taskId] = PendingMutation(operationVersion, originalEnabled)
        _state.value = _state.value.copy(pendingTaskIds = pendingMutations.keys.toSet())

        // The trigger result, including a failure, is always sent back as RunCompleted.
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

    // Removes the pending entry only if it is still this run's; the caller receives the trigger
    // result as is.
    private fun handleRunCompleted(event: Event.RunCompleted) {
        val mutation = pendingMutations[event.taskId]
        if (mutation?.operationVersion == event.operationVersion) {
            pendingMutations.remove(event.taskId)
        }
        _state.value = _state.value.copy(pendingTaskIds = pendingMutations.keys.toSet())
        event.result.complete(event.resultValue)
    }

    // Removes the task from the list at once. Its index and value are kept in the completion event
    // so a failed delete can put it back.
    private fun handleDeleteRequested(event: Event.DeleteRequested) {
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
        // Captured at request time and carried into the completion event.
        val baseRevision = successfulFirstPageRevision
        pendingMutations[event.taskId] = PendingMutation(operationVersion, task.enabled)
        pendingDeleteTaskIds += event.taskId
        // The task disappears from the list before the network call starts.
        _state.value = _state.value.withTasks(_state.value.tasks.filterNot { it.id == event.taskId })
            .copy(pendingTaskIds = pendingMutations.keys.toSet())

        scope.launch {
            val success = deleteRemote(event.taskId)
            events.send(
                Event.DeleteCompleted(
                    taskId = event.taskId,
                    operationVersion = operationVersion,
                    task = task,
                    index = index,
                    revision = baseRevision,
                    success = success,
                    result = event.result,
                ),
            )
        }
    }

    // Success makes the removal permanent. Failure either uses a refresh's view of the task or
    // reinserts the saved task at its old index.
    private fun handleDeleteCompleted(event: Event.DeleteCompleted) {
        val mutation = pendingMutations[event.taskId]
        if (mutation?.operationVersion == event.operationVersion) {
            pendingMutations.remove(event.taskId)
        }
        // Removed whatever the version, because the pending delete for this id has ended.
        pendingDeleteTaskIds.remove(event.taskId)
        val baseTasks = _state.value.tasks
        // A successful id joins the permanent delete set, so later pages never bring the task
        // back.
        val nextTasks = if (event.success) {
            successfulDeleteTaskIds += event.taskId
            pendingDeleteRefreshResults.remove(event.taskId)
            baseTasks.filterNot { it.id == event.taskId }
        } else {
            // A refresh that finished while the delete was pending wins over restoring the old position.
            val refreshResult = pendingDeleteRefreshResults.remove(event.taskId)
            // A refresh that did not contain the task stores null, so listOfNotNull leaves it out
            // and the task stays removed.
            if (refreshResult != null) {
                AutomationTaskMapper.sort(
                    (baseTasks.filterNot { it.id == event.taskId } + listOfNotNull(refreshResult.task))
                        .associateBy { it.id }
                        .values,
                )
            } else {
                // The old index is clamped to the current size. For example, index 5 in a list now
                // of size 3 appends at position 3.
                baseTasks.toMutableList().apply {
                    add(event.index.coerceAtMost(size), event.task)
                }
            }
        }
        _state.value = _state.value.withTasks(nextTasks)
            .copy(pendingTaskIds = pendingMutations.keys.toSet())
        event.result.complete(event.success)
    }

    // Treats the task as deleted for good and drops every pending trace of it. A delete or toggle
    // still in flight for it then finds no matching entry when it completes.
    private fun handleExternalDeleteConfirmed(taskId: String) {
        successfulDeleteTaskIds += taskId
        pendingDeleteTaskIds.remove(taskId)
        pendingDeleteRefreshResults.remove(taskId)
        pendingMutations.remove(taskId)
        pendingToggleTaskIds.remove(taskId)
        _state.value = _state.value.withTasks(_state.value.tasks.filterNot { it.id == taskId }).copy(
            pendingTaskIds = pendingMutations.keys.toSet(),
            togglePendingTaskIds = pendingToggleTaskIds.toSet(),
        )
    }


    // Asks for up to 50 enabled templates. A business failure, or a thrown error, gives null. A
    // missing item list maps to an empty list.
    private suspend fun fetchTemplates(): List<AutomationTemplate>? {
        return try {
            val result = httpClient.getResult(
                hostType = KmpHostType.Remote,
                path = "/api/remote/v1/scheduled_task_templates",
                headers = scheduledTaskHeaders(),
                queries = mapOf(
                    "page_size" to "50",
                    "enabled" to "true",
                ),
                options = OPTIONS,
                deserializer = KmpBusinessResponse.serializer(AutomationTemplateListDataDto.serializer()),
            )
            if (result.logBusinessFailure("KMP.Automation", "load_templates", "/api/remote/v1/scheduled_task_templates", SUCCESS_CODES)) {
                null
            } else {
                // requireNotNull throws when the envelope is absent. The catch below then logs it
                // and returns null.
                AutomationTemplateMapper.map(requireNotNull(result.data).data?.items ?: emptyList())
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            logLocalFailure(operation = "load_templates", error = error)
            null
        }
    }


    // Sends an empty body. A success gives the chat session id, with blank turned into null. A
    // business failure with one of the listed codes becomes BusinessFailure with parsed detail;
    // any other failure is plain Failure.
    private suspend fun trigger(taskId: String): AutomationRunResult {
        return try {
            val result = httpClient.postResult(
                hostType = KmpHostType.Remote,
                path = "/api/remote/v1/scheduled_tasks/$taskId/trigger",
                body = "",
                headers = scheduledTaskHeaders(),
                options = OPTIONS,
                deserializer = KmpBusinessResponse.serializer(AutomationRunDataDto.serializer()),
            )
            val body = result.data
            if (result.logBusinessFailure("KMP.Automation", "run", "/api/remote/v1/scheduled_tasks/$taskId/trigger", SUCCESS_CODES, fields = mapOf("task_id" to taskId))) {
                // The special codes carry the HTTP status and any detail parsed from the body, so
                // the caller can explain why the run was refused.
                if (body?.code in SPECIAL_RUN_ERROR_CODES) {
                    AutomationRunResult.BusinessFailure(
                        httpStatus = result.statusCode,
                        businessCode = requireNotNull(body?.code),
                        detail = parseRunErrorDetail(result.rawBody, body?.businessMessage),
                    )
                } else {
                    AutomationRunResult.Failure
                }
            } else {
                val dto = requireNotNull(body).data
                AutomationRunResult.Success(dto?.chatSessionId?.takeIf(String::isNotBlank))
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            logLocalFailure("run", error, mapOf("task_id" to taskId))
            AutomationRunResult.Failure
        }
    }

    // Prefers the error object of a JSON envelope in the raw body. Otherwise it reads numbers out
    // of the business message, and only when a block_reason is present.
    private fun parseRunErrorDetail(rawBody: String?, businessMessage: String?): AutomationRunErrorDetail? {
        val detail = rawBody?.let {
            runCatching { json.decodeFromString<AutomationRunErrorEnvelopeDto>(it).error }.getOrNull()
        }
        if (detail != null) {
            return AutomationRunErrorDetail(
                reason = detail.reason,
                limit = detail.limit,
                running = detail.running,
                blockReason = detail.blockReason,
            )
        }
        // Without a structured error body, read "key=value" / "key: value" pairs from the message.
        val text = businessMessage?.takeIf { it.isNotBlank() } ?: return null
        // Without a block_reason number, the message gives no detail and the result is null.
        val blockReason = parseRunErrorDetailValue(text, "block_reason") ?: return null
        return AutomationRunErrorDetail(
            reason = null,
            limit = parseRunErrorDetailValue(text, "limit"),
            running = parseRunErrorDetailValue(text, "running"),
            blockReason = blockReason,
        )
    }

    // Finds the first key followed by "=" or ":", optional whitespace and digits. In
    // "block_reason=3, limit: 5", block_reason gives 3, limit gives 5 and running gives null. A
    // number too large for an Int also gives null.
    private fun parseRunErrorDetailValue(text: String, key: String): Int? =
        Regex("""$key[=:]\s*(\d+)""")
            .find(text)
            ?.groupValues
            ?.getOrNull(1)
            ?.toIntOrNull()

    // Accepts any JSON object as the body. The result is true when logBusinessFailure reports no
    // failure, and false on a business failure or a thrown error.
    private suspend fun deleteRemote(taskId: String): Boolean =
        try {
            httpClient.deleteResult(
                hostType = KmpHostType.Remote,
                path = "/api/remote/v1/scheduled_tasks/$taskId",
                headers = scheduledTaskHeaders(),
                options = OPTIONS,
                deserializer = KmpBusinessResponse.serializer(JsonObject.serializer()),
            ).logBusinessFailure("KMP.Automation", "delete", "/api/remote/v1/scheduled_tasks/$taskId", SUCCESS_CODES, fields = mapOf("task_id" to taskId))
                .not()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            logLocalFailure("delete", error, mapOf("task_id" to taskId))
            false
        }

    // Requests up to 100 tasks. The page token is added only when present, so the first page is
    // asked for without one.
    private suspend fun fetchPage(pageToken: String?): Page? =
        try {
            val result = httpClient.getResult(
                hostType = KmpHostType.Remote,
                path = "/api/remote/v1/scheduled_tasks",
                headers = scheduledTaskHeaders(),
                queries = buildMap {
                    put("page_size", "100")
                    pageToken?.let { put("page_token", it) }
                },
                options = OPTIONS,
                deserializer = KmpBusinessResponse.serializer(AutomationListDataDto.serializer()),
            )
            val body = result.data
            // A null token is logged as an empty string.
            if (result.logBusinessFailure("KMP.Automation", "load_page", "/api/remote/v1/scheduled_tasks", SUCCESS_CODES, fields = mapOf("page_token" to pageToken.orEmpty()))) {
                null
            } else {
                val dto = requireNotNull(body).data
                Page(dto?.items.orEmpty(), dto?.nextPageToken)
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            logLocalFailure("load_page", error, mapOf("page_token" to pageToken.orEmpty()))
            null
        }

    // Fetches one task off the loop; any outcome, including NotFound, comes back as TaskCompleted.
    private fun handleTaskRequested(event: Event.TaskRequested) {
        if (closed || !scope.isActive) {
            event.result.complete(AutomationTaskLoadResult.Failed)
            return
        }
        scope.launch {
            events.send(
                Event.TaskCompleted(
                    response = fetchTask(event.taskId),
                    result = event.result,
                ),
            )
        }
    }

    // Only Content changes state; NotFound and Failed pass through to the caller untouched.
    private fun handleTaskCompleted(event: Event.TaskCompleted) {
        val response = event.response
        if (response is AutomationTaskLoadResult.Content) {
            cacheLoadedTask(response.task)
        }
        event.result.complete(response)
    }

    // Merges by id; associateBy keeps the last entry, so the given task replaces any older copy
    // before the list is sorted.
    private fun cacheLoadedTask(task: AutomationTask) {
        _state.value = _state.value.withTasks(AutomationTaskMapper.sort(_state.value.tasks.plus(task).associateBy { it.id }.values))
    }


    // Tells three cases apart: NotFound for the specific 404 below, Failed for any other failure
    // or a missing task, and Content otherwise.
    private suspend fun fetchTask(taskId: String): AutomationTaskLoadResult {
        return try {
            val response = httpClient.getResult<KmpBusinessResponse<AutomationMutationDataDto>>(
                hostType = KmpHostType.Remote,
                path = "/api/remote/v1/scheduled_tasks/$taskId",
                headers = scheduledTaskHeaders(),
                options = OPTIONS,
                deserializer = KmpBusinessResponse.serializer(AutomationMutationDataDto.serializer()),
            )
            // The not-found check runs before logBusinessFailure, so that case is not logged as a
            // failure.
            val envelope = response.data
            // A 404 with this business code means the task no longer exists.
            if (response.statusCode == 404 &&
                envelope?.code == SCHEDULED_TASK_NOT_FOUND_CODE
            ) {
                AutomationTaskLoadResult.NotFound
            } else if (response.logBusinessFailure(
                    tag = AUTOMATION_APP_TAG,
                    operation = "load_task",
                    endpoint = "/api/remote/v1/scheduled_tasks/$taskId",
                    successCodes = SUCCESS_CODES,
                    fields = mapOf("task_id" to taskId),
                )
            ) {
                AutomationTaskLoadResult.Failed
            } else {
                val data = requireNotNull(envelope).data
                val dto = data?.scheduledTask
                val task = dto?.let(AutomationTaskMapper::toDomain)
                if (task == null) {
                    AutomationTaskLoadResult.Failed
                } else {
                    AutomationTaskLoadResult.Content(task)
                }
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            logLocalFailure(
                operation = "load_task",
                error = error,
                fields = mapOf("task_id" to taskId),
            )
            AutomationTaskLoadResult.Failed
        }
    }

    // Builds a cron create request and returns the mapped task, or null when the call fails or the
    // response lacks a task.
    private suspend fun createRemote(request: AutomationCreateRequest): AutomationTask? {
        return try {
            val dto = AutomationCreateRequestDto(
                name = request.name.trim(),
                triggerType = AUTOMATION_TYPE_CRON,
                triggerConfig = AutomationTriggerConfigDto(
                    cron = request.cron,
                    timezone = timezoneProvider(),
                ),
                promptTemplate = request.promptTemplate
                    ?: AutomationPromptParts.singleText(request.prompt.trim()),
                mode = request.mode.name.lowercase(),
                // "auto" is sent as an empty model name.
                modelName = request.modelName?.trim().orEmpty().takeUnless {
                    it.equals("auto", ignoreCase = true)
                }.orEmpty(),
                customModel = request.customModel?.toDto(),
                repoUrl = request.repoUrl?.takeIf {
                    request.mode == AutomationTaskMode.Code && it.isNotBlank()
                },
                ref = request.ref?.takeIf {
                    request.mode == AutomationTaskMode.Code && it.isNotBlank()
                },
            )
            val response = httpClient.postResult<KmpBusinessResponse<AutomationMutationDataDto>>(
                hostType = KmpHostType.Remote,
                path = CREATE_PATH,
                body = json.encodeToString(AutomationCreateRequestDto.serializer(), dto),
                headers = scheduledTaskHeaders(),
                options = OPTIONS,
                deserializer = KmpBusinessResponse.serializer(AutomationMutationDataDto.serializer()),
            )
            if (response.logBusinessFailure(
                    tag = AUTOMATION_APP_TAG,
                    operation = "create",
                    endpoint = CREATE_PATH,
                    successCodes = SUCCESS_CODES,
                )
            ) {
                return null
            }
            requireNotNull(response.data).data?.scheduledTask?.let(AutomationTaskMapper::toDomain)
                ?: run {
                    // The log id header is matched in any letter case and logged as empty when
                    // missing.
                    val logId = response.headers.entries
                        .firstOrNull { it.key.equals("x-tt-logid", ignoreCase = true) }
                        ?.value
                    KmpALog.error(
                        AUTOMATION_APP_TAG,
                        "create",
                        mapOf(
                            "stage" to "response_validation",
                            "logid" to logId.orEmpty(),
                        ),
                    )
                    null
                }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            logLocalFailure(operation = "create", error = error)
            null
        }
    }

    // Fields left null in the request stay null in the body. The shared Json omits null
    // properties, so untouched fields are not sent.
    private suspend fun updateRemote(taskId: String, request: AutomationUpdateRequest): AutomationTask? {
        return try {
            val dto = AutomationUpdateRequestDto(
                name = request.name?.trim(),
                promptTemplate = request.promptTemplate
                    ?: request.prompt?.let {
                        AutomationPromptParts.replaceText(request.originalPromptTemplate, it.trim())
                    },
                triggerConfig = request.cron?.let { AutomationTriggerConfigDto(cron = it, timezone = timezoneProvider()) },
                repoUrl = request.repoUrl,
                ref = request.ref,
                modelName = request.modelName?.takeIf { request.modelTouched },
                customModel = request.customModel?.toDto()?.takeIf { request.modelTouched },
            )
            val response = httpClient.patchResult<KmpBusinessResponse<AutomationMutationDataDto>>(
                hostType = KmpHostType.Remote,
                path = "/api/remote/v1/scheduled_tasks/$taskId",
                body = json.encodeToString(AutomationUpdateRequestDto.serializer(), dto),
                headers = scheduledTaskHeaders(),
                options = OPTIONS,
                deserializer = KmpBusinessResponse.serializer(AutomationMutationDataDto.serializer()),
            )
            if (response.logBusinessFailure(
                    tag = AUTOMATION_APP_TAG,
                    operation = "update",
                    endpoint = "/api/remote/v1/scheduled_tasks/$taskId",
                    successCodes = SUCCESS_CODES,
                    fields = mapOf("task_id" to taskId),
                )
            ) {
                return null
            }
            val envelope = requireNotNull(response.data)
            // A successful response without a task is logged as a validation failure and yields
            // null.
            envelope.data?.scheduledTask?.let(AutomationTaskMapper::toDomain)
                ?: run {
                    KmpALog.httpFailure(
                        AUTOMATION_APP_TAG,
                        "update",
                        "/api/remote/v1/scheduled_tasks/$taskId",
                        response.statusCode,
                        envelope.code,
                        response.headers,
                        "ResponseValidationFailure",
                        "scheduled_task is missing",
                        mapOf("task_id" to taskId),
                    )
                    null
                }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            logLocalFailure(
                operation = "update",
                error = error,
                fields = mapOf("task_id" to taskId),
            )
            null
        }
    }


    // The fixed fields go first and the caller's fields after them, so a caller key with the same
    // name overwrites a fixed one.
    private fun logLocalFailure(operation: String, error: Throwable, fields: Map<String, Any?> = emptyMap()) {
        KmpALog.error(
            tag = "KMP.Automation",
            operation = operation,
            fields = linkedMapOf<String, Any?>(
                "stage" to "local",
                "logid" to "unavailable",
                "error_type" to (error::class.simpleName ?: "Throwable"),
                "error_message" to error.message.orEmpty(),
            ).apply { putAll(fields) },
        )
    }

    // Sends only the enabled flag. The result is true when logBusinessFailure reports no failure,
    // and false on a business failure or a thrown error.
    private suspend fun patch(taskId: String, enabled: Boolean): Boolean {
        return try {
            val result = httpClient.patchResult(
                hostType = KmpHostType.Remote,
                path = "/api/remote/v1/scheduled_tasks/$taskId",
                body = json.encodeToString(
                    AutomationToggleRequestDto.serializer(),
                    AutomationToggleRequestDto(enabled = enabled),
                ),
                headers = scheduledTaskHeaders(),
                options = OPTIONS,
                deserializer = KmpBusinessResponse.serializer(AutomationMutationDataDto.serializer()),
            )
            !result.logBusinessFailure(
                tag = "KMP.Automation",
                operation = "toggle",
                endpoint = "/api/remote/v1/scheduled_tasks/$taskId",
                successCodes = SUCCESS_CODES,
                fields = mapOf(
                    "task_id" to taskId,
                    "enabled" to enabled,
                ),
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            logLocalFailure(
                operation = "toggle",
                error = e,
                fields = mapOf("task_id" to taskId),
            )
            false
        }
    }

    // Built for each request, so changes in language or timezone apply to the next call.
    private fun scheduledTaskHeaders(): Map<String, String> {
        return mapOf(
            "X-Trae-Client-Type" to "mobile",
            "X-Preferenced-Language" to normalizedLanguage(languageProvider()),
            "X-Trae-User-Timezone" to timezoneProvider(),
        )
    }

    // Reduces the host language code to one of "zh-cn", "ja" or "en".
    private fun normalizedLanguage(raw: String): String {
        // Compared after lowercasing: "zh-TW" gives "zh-cn", "ja-JP" gives "ja", and "fr" or an
        // empty code gives "en".
        return when {
            raw.lowercase().startsWith("zh") -> "zh-cn"
            raw.lowercase().startsWith("ja") -> "ja"
            else -> "en"
        }
    }

    // Stores the prompt as one text part with a cron trigger and a lowercased mode, the same DTO
    // shape AutomationTemplateMapper.map reads back from the cache.
    private fun AutomationTemplate.toCacheDto(): AutomationTemplateDto = AutomationTemplateDto(
        id = id,
        name = name,
        description = description,
        iconUrl = iconUrl,
        promptTemplate = AutomationPromptParts.singleText(prompt),
        mode = mode.name.lowercase(),
        triggerType = AUTOMATION_TYPE_CRON,
        triggerConfig = AutomationTriggerConfigDto(cron = cron, timezone = timezone),
        modelName = modelName,
        customModel = customModel?.toDto(),
        repoUrl = repoUrl,
        ref = ref,
    )

    private enum class GetKind { Initial, Refresh, NextPage }

    // One page of raw task DTOs, with the token for the next page, if any.
    private data class Page(
        val items: List<AutomationTaskDto>,
        val nextPageToken: String?,
    )

    // previousEnabled is the task's enabled value when the operation started; refreshes show it
    // and a failed toggle restores it.
    private data class PendingMutation(
        val operationVersion: Long,
        val previousEnabled: Boolean,
    )

    private data class PendingUpdate(
        val operationVersion: Long,
        val request: AutomationUpdateRequest,
    )

    // task is null when the refresh that ran during the delete did not contain the task.
    private data class PendingDeleteRefreshResult(
        val task: AutomationTask?,
    )

    // request records which fields must match before a fetched snapshot can replace task.
    private data class ConfirmedUpdate(
        val operationVersion: Long,
        val task: AutomationTask,
        val request: AutomationUpdateRequest,
    )

    // Stored as JSON under the cache key; cachedAtMillis drives the freshness checks.
    @Serializable
    private data class AutomationTemplateCache(
        val cachedAtMillis: Long,
        val templates: List<AutomationTemplateDto>,
    )

    // Request events come from the public methods; completion and cancellation events come from
    // launched coroutines and carry the caller's deferred back to the loop.
    private sealed interface Event {
        data class GetRequested(
            val kind: GetKind,
            val result: CompletableDeferred<AutomationGetResult>
        ) : Event
        /**
         * requestVersion is the version read when the get started, compared with pending and
         * committed mutation versions.
         */
        data class GetCompleted(
            val kind: GetKind,
            val token: String?,
            val requestVersion: Long,
            val response: Page?,
            val result: CompletableDeferred<AutomationGetResult>
        ) : Event
        data class GetCancelled(
            val kind: GetKind,
            val error: CancellationException,
            val result: CompletableDeferred<AutomationGetResult>
        ) : Event
        data class TaskRequested(
            val taskId: String,
            val result: CompletableDeferred<AutomationTaskLoadResult>,
        ) : Event
        data class TaskCompleted(
            val response: AutomationTaskLoadResult,
            val result: CompletableDeferred<AutomationTaskLoadResult>,
        ) : Event
        data class DetailTaskCached(
            val task: AutomationTask,
            val completion: CompletableDeferred<Unit>
        ) : Event
        data class ToggleRequested(
            val taskId: String,
            val enabled: Boolean,
            val result: CompletableDeferred<Boolean>,
        ) : Event
        data class ToggleCompleted(
            val taskId: String,
            val enabled: Boolean,
            val operationVersion: Long,
            val succeeded: Boolean,
            val result: CompletableDeferred<Boolean>,
        ) : Event
        data class ToggleCancelled(
            val taskId: String,
            val operationVersion: Long,
            val error: CancellationException,
            val result: CompletableDeferred<Boolean>,
        ) : Event
        data class TemplatesRequested(
            val force: Boolean,
            val result: CompletableDeferred<Boolean>,
        ) : Event
        data class TemplateCacheLoaded(
            val cache: AutomationTemplateCache?,
        ) : Event
        data class TemplatesCompleted(
            val templates: List<AutomationTemplate>?,
        ) : Event
        data class TemplateCacheWriteCompleted(
            val success: Boolean,
        ) : Event
        data class CreateRequested(
            val request: AutomationCreateRequest,
            val result: CompletableDeferred<AutomationMutationResult>
        ) : Event
        data class CreateCompleted(
            val task: AutomationTask?,
            val result: CompletableDeferred<AutomationMutationResult>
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
        data class RunRequested(
            val taskId: String,
            val result: CompletableDeferred<AutomationRunResult>
        ) : Event
        data class RunCompleted(
            val taskId: String,
            val operationVersion: Long,
            val resultValue: AutomationRunResult,
            val result: CompletableDeferred<AutomationRunResult>
        ) : Event
        data class ExternalDeleteConfirmed(val taskId: String) : Event
        data class DeleteRequested(
            val taskId: String,
            val result: CompletableDeferred<Boolean>
        ) : Event
        /**
         * index is where the task stood before it was removed; revision is the first-page revision
         * counted when the delete began.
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
    }

    companion object {
        const val LOG_TAG = "KMP.Automation"
        const val PATH = "/api/remote/v1/scheduled_tasks"
        /**
         * Compared with the response code, together with HTTP 404, in fetchTask.
         */
        const val SCHEDULED_TASK_NOT_FOUND_CODE = 992800L
        const val TEMPLATE_CACHE_KEY = "automation_template_cache_v1"
        /**
         * Used both for the freshness window and for the age check on the disk cache.
         */
        const val TEMPLATE_CACHE_TTL_MILLIS = 86400000L
        const val TEMPLATE_PATH = "/api/remote/v1/scheduled_task_templates"
        /**
         * A response counts as successful only when its business code is in this set.
         */
        private val SUCCESS_CODES = setOf(0L)
        /**
         * Run failures with one of these business codes become BusinessFailure with parsed detail
         * instead of a plain Failure.
         */
        private val SPECIAL_RUN_ERROR_CODES = setOf(991502L, 40141L, 40142L)
        /**
         * Shared by every request: the remote host, the auth mode and the operation name.
         */
        private val OPTIONS = KmpHttpRequestOptions(
            KmpHostType.Remote,
            auth = KmpRequestAuth.CloudIdeJwtAuthorization,
            operationName = "automation_scheduled_tasks",
        )

        /**
         * Unknown response keys are ignored. With explicitNulls off, null properties are left out
         * when encoding, and missing nullable ones are read as null.
         */
        private val json = Json {
            ignoreUnknownKeys = true
            explicitNulls = false
        }

        /**
         * Starts from an empty state; the list fills once a page is loaded.
         */
        fun forManagement(
            httpClient: KmpHttpClient,
            ownerScope: CoroutineScope,
            languageProvider: () -> String = { KmpHostEnvironment.languageCode },
            timezoneProvider: () -> String = { TimeZone.currentSystemDefault().id },
            templateCacheStore: KmpKeyValueStore = KmpKeyValueStorage,
            nowMillis: () -> Long = { Clock.System.now().toEpochMilliseconds() },
            repositoryDispatcher: CoroutineDispatcher = Dispatchers.Default,
        ): AutomationRepository {
            return AutomationRepository(
                httpClient = httpClient,
                ownerScope = ownerScope,
                languageProvider = languageProvider,
                timezoneProvider = timezoneProvider,
                templateCacheStore = templateCacheStore,
                nowMillis = nowMillis,
                repositoryDispatcher = repositoryDispatcher,
                initialState = AutomationState(),
            )
        }

        /**
         * Seeds the list with the given task, if any, so a detail screen has data before any load.
         * The cache store and the clock are fixed here.
         */
        fun forDetail(
            httpClient: KmpHttpClient,
            ownerScope: CoroutineScope,
            initialTask: AutomationTask? = null,
            languageProvider: () -> String = { KmpHostEnvironment.languageCode },
            timezoneProvider: () -> String = { TimeZone.currentSystemDefault().id },
            repositoryDispatcher: CoroutineDispatcher = Dispatchers.Default,
        ): AutomationRepository {
            return AutomationRepository(
                httpClient = httpClient,
                ownerScope = ownerScope,
                languageProvider = languageProvider,
                timezoneProvider = timezoneProvider,
                templateCacheStore = KmpKeyValueStorage,
                nowMillis = { Clock.System.now().toEpochMilliseconds() },
                repositoryDispatcher = repositoryDispatcher,
                initialState = initialTask?.let { AutomationState.withTasks(listOf(it), true) }
                    ?: AutomationState(),
            )
        }
    }
}

/**
 * Same value as LOG_TAG; used by the create, update and load-task logging.
 */
private const val AUTOMATION_APP_TAG = "KMP.Automation"
private const val CREATE_PATH = "/api/remote/v1/scheduled_tasks"
/**
 * The trigger type sent on create and written into cached templates.
 */
private const val AUTOMATION_TYPE_CRON = "cron"
