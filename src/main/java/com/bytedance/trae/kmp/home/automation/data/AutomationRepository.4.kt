package com.bytedance.trae.kmp.home.automation.data

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Repository state lives in plain mutable fields and changes only inside these handlers; coroutine
 * work reports back by sending events, never by writing state directly.
 */
open class AutomationRepository(
    private val nowMillis: () -> Long,
    private val scope: CoroutineScope
) {
    private var closed = false
    private var getInFlight = false
    private var nextOperationVersion = 0L
    private var successfulFirstPageRevision = 0L
    private var templateCacheChecked = false
    private var templatesFreshUntilMillis: Long? = null
    private var templatesInFlight = false
    private val events = Channel<Event>(Channel.UNLIMITED)
    private val _state = MutableStateFlow(AutomationState())
    val state: StateFlow<AutomationState> = _state.asStateFlow()
    private val pendingMutations = mutableMapOf<String, PendingMutation>()
    private val pendingToggleTaskIds = mutableSetOf<String>()
    private val pendingUpdates = mutableMapOf<String, PendingUpdate>()
    private val pendingDeleteTaskIds = mutableSetOf<String>()
    private val pendingDeleteRefreshResults = mutableMapOf<String, PendingDeleteRefreshResult>()
    private val successfulDeleteTaskIds = mutableSetOf<String>()
    private val successfulMutationVersions = mutableMapOf<String, Long>()
    private val confirmedUpdates = mutableMapOf<String, ConfirmedUpdate>()
    private val templateWaiters = mutableListOf<CompletableDeferred<Boolean>>()

    private enum class GetKind { Initial, Refresh, NextPage }

    private fun handleGetCompleted(effect: Event.GetCompleted) {
        getInFlight = false
        if (closed || !scope.isActive) {
            effect.result.complete(AutomationGetResult.Ignored)
            return
        }
        val current = _state.value
        val response = effect.response
        if (response == null) {
            _state.value = current.copy(
                isInitialLoading = false,
                isRefreshing = false,
                isNextPageLoading = false,
                nextPageFailed = effect.kind == GetKind.NextPage
            )
            effect.result.complete(AutomationGetResult.Failed)
            return
        }

        val snapshotTasks = AutomationTaskMapper.mapPage(response.items)
        if (effect.kind != GetKind.NextPage) {
            // A delete counts only a refresh issued at or after it: a refresh with version 4 is
            // ignored for a delete with version 5. A null task records that the snapshot no longer
            // has it.
            pendingDeleteTaskIds.forEach { taskId ->
                val mutation = pendingMutations[taskId] ?: return@forEach
                if (effect.requestVersion >= mutation.operationVersion) {
                    pendingDeleteRefreshResults[taskId] = PendingDeleteRefreshResult(
                        task = snapshotTasks.find { it.id == taskId }
                    )
                }
            }
        }
        // Tasks that are already deleted or being deleted stay hidden, even if the server still
        // returns them.
        val responseTasks = snapshotTasks
            .filterNot { it.id in successfulDeleteTaskIds || it.id in pendingDeleteTaskIds }
        val confirmedTaskIds = mutableSetOf<String>()
        // If the snapshot matches a confirmed update, that update is dropped after the state is
        // written. If not, the confirmed local task replaces the snapshot whole, skipping the edit
        // and enabled overlays below.
        val fetchedTasks = responseTasks.map { snapshot ->
            confirmedUpdates[snapshot.id]?.let { confirmed ->
                when {
                    matchesConfirmedUpdate(snapshot, confirmed.task, confirmed.request) ->
                        confirmedTaskIds.add(snapshot.id)
                    else -> return@map confirmed.task
                }
            }
            // An update still in flight is applied again over the fresh snapshot, so the user's
            // edit does not flicker back.
            val withLocalEdit = pendingUpdates[snapshot.id]?.request
                ?.let { applyUpdateRequest(snapshot, it) }
                ?: snapshot
            // While a toggle is in flight, the task shows the enabled value it had before the
            // toggle; handleToggleCompleted sets the final value.
            val pendingEnabled = pendingMutations[snapshot.id]?.previousEnabled
            // Only toggles committed after this request started count: with requestVersion 5, a
            // commit at version 7 keeps the local enabled value.
            val committedVersion = successfulMutationVersions[snapshot.id]
                ?.takeIf { it > effect.requestVersion }
            // A toggle committed after this request started wins over the fetched value.
            val afterRequestStartedEnabled = committedVersion?.let { _ ->
                current.tasks.firstOrNull { it.id == snapshot.id }?.enabled
            }
            val enabled = pendingEnabled ?: afterRequestStartedEnabled
            if (enabled == null) withLocalEdit else withLocalEdit.copy(enabled = enabled)
        }
        val mappedTasks = if (effect.kind == GetKind.NextPage) {
            // Later entries win in associateBy, so a fetched task replaces an existing one with
            // the same id.
            AutomationTaskMapper.sort((current.tasks + fetchedTasks).associateBy { it.id }.values)
        } else {
            AutomationTaskMapper.sort(fetchedTasks)
        }
        _state.value = current.withTasks(mappedTasks).copy(
            nextPageToken = response.nextPageToken?.takeIf { it.isNotBlank() },
            isLoaded = true,
            isInitialLoading = false,
            isRefreshing = false,
            isNextPageLoading = false,
            nextPageFailed = false,
            pendingTaskIds = pendingMutations.keys.toSet()
        )
        // Only full reloads advance the revision; appended pages do not.
        if (effect.kind != GetKind.NextPage) successfulFirstPageRevision += 1
        confirmedTaskIds.forEach(confirmedUpdates::remove)
        effect.result.complete(
            AutomationGetResult.Success(fetchedTasks.map { it.id }, effect.kind != GetKind.NextPage)
        )
    }

    private fun handleGetCancelled(effect: Event.GetCancelled) {
        getInFlight = false
        val current = _state.value
        _state.value = when (effect.kind) {
            GetKind.Initial -> current.copy(isInitialLoading = false)
            GetKind.Refresh -> current.copy(isRefreshing = false)
            GetKind.NextPage -> current.copy(isNextPageLoading = false)
        }
        // The caller sees the cancellation as an exception, not as a result.
        effect.result.completeExceptionally(effect.error)
    }

    private fun handleToggleRequested(effect: Event.ToggleRequested) {
        // Only one mutation per task may be pending; a second request is refused.
        if (closed || !scope.isActive || effect.taskId in pendingMutations) {
            effect.result.complete(false)
            return
        }
        val target = _state.value.tasks.firstOrNull { it.id == effect.taskId }
        // A toggle to the value the task already has is refused without a request.
        if (target == null || target.enabled == effect.enabled) {
            effect.result.complete(false)
            return
        }
        // Pre-increment makes the first version 1, above the initial 0 used for comparison.
        val operationVersion = ++nextOperationVersion
        pendingMutations[effect.taskId] = PendingMutation(operationVersion, target.enabled)
        pendingToggleTaskIds += effect.taskId
        _state.value = _state.value.copy(
            pendingTaskIds = pendingMutations.keys.toSet(),
            pendingToggleTaskIds = pendingToggleTaskIds.toSet()
        )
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
                // trySend does not suspend, so it still delivers in a cancelled coroutine. The
                // rethrow keeps the cancellation propagating.
                events.trySend(Event.ToggleCancelled(effect.taskId, operationVersion, error, effect.result))
                throw error
            }
        }
    }

    private fun handleToggleCompleted(effect: Event.ToggleCompleted) {
        if (closed || !scope.isActive) {
            effect.result.complete(false)
            return
        }
        val mutation = pendingMutations[effect.taskId] ?: return
        // A completion from an older operation on the same task is ignored.
        if (mutation.operationVersion != effect.operationVersion) return
        pendingMutations.remove(effect.taskId)
        pendingToggleTaskIds.remove(effect.taskId)
        val current = _state.value
        val tasks = if (effect.succeeded) {
            // This lets a refresh that started earlier keep this value instead of overwriting it.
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
            pendingToggleTaskIds = pendingToggleTaskIds.toSet()
        )
        effect.result.complete(effect.succeeded)
    }

    private fun handleToggleCancelled(effect: Event.ToggleCancelled) {
        val mutation = pendingMutations[effect.taskId]
        if (mutation != null && mutation.operationVersion == effect.operationVersion) {
            pendingMutations.remove(effect.taskId)
            pendingToggleTaskIds.remove(effect.taskId)
            _state.value = _state.value.copy(
                pendingTaskIds = pendingMutations.keys.toSet(),
                pendingToggleTaskIds = pendingToggleTaskIds.toSet()
            )
        }
        effect.result.completeExceptionally(effect.error)
    }

    private fun handleTemplatesRequested(effect: Event.TemplatesRequested) {
        if (closed || !scope.isActive) {
            effect.result.complete(false)
            return
        }
        // Concurrent callers join the one load in progress and are completed with it.
        if (templatesInFlight) {
            templateWaiters += effect.result
            return
        }
        // A null freshness time means nothing has loaded yet, so the load goes ahead.
        if (!effect.force && templatesFreshUntilMillis?.let { nowMillis() < it } == true) {
            effect.result.complete(true)
            return
        }
        templatesInFlight = true
        templateWaiters += effect.result
        _state.value = _state.value.copy(isTemplatesLoading = true)
        // The disk cache is read at most once per repository. A forced load always goes to the
        // network.
        if (effect.force || templateCacheChecked) {
            fetchTemplatesEffect()
        } else {
            templateCacheChecked = true
            scope.launch {
                events.send(Event.TemplateCacheLoaded(readFreshTemplateCache()))
            }
        }
    }

    private fun handleTemplateCacheLoaded(effect: Event.TemplateCacheLoaded) {
        val cache = effect.cache
        if (cache == null) {
            // templatesInFlight stays true because the fetch continues this same load.
            fetchTemplatesEffect()
            return
        }
        templatesInFlight = false
        // Cached templates stay fresh for one day.
        templatesFreshUntilMillis = cache.cachedAtMillis + 86_400_000L
        _state.value = _state.value.copy(
            templates = AutomationTemplateMapper.map(cache.templates),
            isTemplatesLoaded = true,
            isTemplatesLoading = false
        )
        completeTemplateWaiters(true)
    }

}
