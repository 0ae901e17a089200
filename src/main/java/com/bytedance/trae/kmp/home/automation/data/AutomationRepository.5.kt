package com.bytedance.trae.kmp.home.automation.data

import com.bytedance.trae.kmp.storage.KmpKeyValueStore
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.util.concurrent.CancellationException

/**
 * Holds automation tasks and templates in a state flow, with every mutation of the maps and
 * counters routed through one event loop.
 */
open class AutomationRepository(
  private val templateCacheStore: KmpKeyValueStore,
  private val nowMillis: () -> Long = { 0L },
  dispatcher: CoroutineDispatcher,
) {
  private val scope = CoroutineScope(SupervisorJob() + dispatcher)
  // Unlimited capacity means send never suspends and trySend succeeds while the channel is open.
  private val events = Channel<Event>(Channel.UNLIMITED)
  private val _state = MutableStateFlow(AutomationState())
  private var closed = false
  private var nextOperationVersion = 0L
  private var templatesFreshUntilMillis: Long? = null
  private var templatesInFlight = false
  private val pendingMutations = mutableMapOf<String, PendingMutation>()
  private val pendingUpdates = mutableMapOf<String, PendingUpdate>()
  private val confirmedUpdates = mutableMapOf<String, ConfirmedUpdate>()
  private val templateWaiters = mutableListOf<CompletableDeferred<Boolean>>()

  init {
    // One coroutine takes events in order, so handlers never run concurrently with each other and
    // need no locking among themselves.
    scope.launch {
      for (event in events) {
        when (event) {
          is Event.CreateCompleted -> handleCreateCompleted(event)
          is Event.CreateRequested -> handleCreateRequested(event)
          is Event.TemplateCacheWriteCompleted -> Unit
          is Event.TemplatesCompleted -> handleTemplatesCompleted(event)
          is Event.UpdateCancelled -> handleUpdateCancelled(event)
          is Event.UpdateCompleted -> handleUpdateCompleted(event)
          is Event.UpdateRequested -> handleUpdateRequested(event)
        }
      }
    }
  }

  private fun fetchTemplatesEffect() {
    scope.launch { events.send(Event.TemplatesCompleted(fetchTemplates())) }
  }

  private fun handleTemplatesCompleted(event: Event.TemplatesCompleted) {
    // Reset before the closed check, so a late completion never leaves the flag set.
    templatesInFlight = false
    if (closed || !scope.isActive) {
      completeTemplateWaiters(false)
      return
    }
    val templates = event.templates
    // A null list is a failed fetch: the previous templates and loaded flag are kept.
    if (templates != null) {
      // Freshness counts from this completion, not from when the fetch started.
      templatesFreshUntilMillis = nowMillis() + TemplateTtlMillis
      val cache = AutomationTemplateCache(nowMillis(), templates.map { template -> template.toCacheDto() })
      scope.launch {
        val saved = runCatching {
          templateCacheStore.putString(TemplateCacheKey, json.encodeToString(cache))
        }
        events.send(Event.TemplateCacheWriteCompleted(saved.isSuccess))
      }
    }
    _state.value = _state.value.copy(
      templates = templates ?: _state.value.templates,
      hasLoadedTemplates = templates != null || _state.value.hasLoadedTemplates,
      isTemplatesLoading = false,
    )
    completeTemplateWaiters(templates != null)
  }

  private fun handleCreateRequested(event: Event.CreateRequested) {
    if (closed || !scope.isActive) {
      event.result.complete(AutomationMutationResult.Failure)
      return
    }
    scope.launch {
      events.send(Event.CreateCompleted(createRemote(event.request), event.result))
    }
  }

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

  private fun handleUpdateRequested(event: Event.UpdateRequested) {
    // Only one update per task may be pending; a second request fails at once.
    if (closed || !scope.isActive || pendingMutations.containsKey(event.taskId)) {
      event.result.complete(AutomationMutationResult.Failure)
      return
    }
    val previous = _state.value.tasks.find { task -> task.id == event.taskId }
    if (previous == null) {
      event.result.complete(AutomationMutationResult.Failure)
      return
    }
    // Each update gets a fresh version, so a completion or cancellation from an older request is
    // ignored once a newer one owns the task id.
    val operationVersion = ++nextOperationVersion
    pendingMutations[event.taskId] = PendingMutation(operationVersion, previous.enabled)
    pendingUpdates[event.taskId] = PendingUpdate(operationVersion, event.request)
    _state.value = _state.value.copy(pendingMutationTaskIds = pendingMutations.keys.toSet())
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
        // Rethrowing keeps the coroutine cancelled; the trySend above fails silently if the
        // channel is already closed.
        throw cause
      }
    }
  }

  private fun handleUpdateCompleted(event: Event.UpdateCompleted) {
    // A missing or mismatched version means this completion is stale and must not touch state or
    // the maps.
    val pending = pendingUpdates[event.taskId] ?: return
    if (pending.operationVersion != event.operationVersion) {
      return
    }
    pendingUpdates.remove(event.taskId)
    pendingMutations.remove(event.taskId)
    // A null task from the remote call leaves the list unchanged and reports failure.
    val task = event.task?.applyUpdateRequest(event.request)
    if (task != null) {
      confirmedUpdates[event.taskId] = ConfirmedUpdate(event.operationVersion, task, event.request)
    }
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
        pendingMutationTaskIds = pendingMutations.keys.toSet(),
      )
    event.result.complete(task?.let(AutomationMutationResult::Success) ?: AutomationMutationResult.Failure)
  }

  private fun handleUpdateCancelled(event: Event.UpdateCancelled) {
    val pending = pendingUpdates[event.taskId]
    // Pending state is cleared only for the matching version, but the caller's result is always
    // completed exceptionally.
    if (pending?.operationVersion == event.operationVersion) {
      pendingUpdates.remove(event.taskId)
      pendingMutations.remove(event.taskId)
      _state.value = _state.value.copy(pendingMutationTaskIds = pendingMutations.keys.toSet())
    }
    event.result.completeExceptionally(event.error)
  }

  private fun completeTemplateWaiters(success: Boolean) {
    // The list is copied and cleared before completing, so a waiter added during completion is not
    // dropped or iterated.
    templateWaiters.toList().also { templateWaiters.clear() }.forEach { waiter ->
      waiter.complete(success)
    }
  }

  private fun readFreshTemplateCache(): AutomationTemplateCache? =
    runCatching {
      json.decodeFromString<AutomationTemplateCache>(
        templateCacheStore.getString(TemplateCacheKey, ""),
      )
    }.getOrNull()?.takeIf { cached ->
      val age = nowMillis() - cached.cachedAtMillis
      // A negative age, from a clock set back, counts as stale. With a TTL of 86,400,000, a cache
      // written at 1,000 is stale once now reaches 86,401,000.
      age in 0 until TemplateTtlMillis
    }

  fun close() {
    // Set first so events still queued complete with failure instead of touching state.
    closed = true
    completeTemplateWaiters(false)
    events.close()
    scope.cancel()
  }

  private data class PendingMutation(
    val operationVersion: Long,
    val previousEnabled: Boolean,
  )

  private data class PendingUpdate(
    val operationVersion: Long,
    val request: AutomationUpdateRequest,
  )

  private data class ConfirmedUpdate(
    val operationVersion: Long,
    val task: AutomationTask,
    val request: AutomationUpdateRequest,
  )

  private sealed interface Event {
    data class CreateCompleted(
      val task: AutomationTask?,
      val result: CompletableDeferred<AutomationMutationResult>,
    ) : Event

    data class CreateRequested(
      val request: AutomationCreateRequest,
      val result: CompletableDeferred<AutomationMutationResult>,
    ) : Event

    data class TemplateCacheWriteCompleted(
      val success: Boolean,
    ) : Event

    data class TemplatesCompleted(
      val templates: List<AutomationTemplate>?,
    ) : Event

    data class UpdateCancelled(
      val taskId: String,
      val operationVersion: Long,
      val error: CancellationException,
      val result: CompletableDeferred<AutomationMutationResult>,
    ) : Event

    data class UpdateCompleted(
      val taskId: String,
      val operationVersion: Long,
      val request: AutomationUpdateRequest,
      val task: AutomationTask?,
      val result: CompletableDeferred<AutomationMutationResult>,
    ) : Event

    data class UpdateRequested(
      val taskId: String,
      val request: AutomationUpdateRequest,
      val result: CompletableDeferred<AutomationMutationResult>,
    ) : Event
  }

  @Serializable
  private data class AutomationTemplateCache(
    val cachedAtMillis: Long,
    val templates: List<AutomationTemplateCacheItem>,
  ) {
    fun toTemplates(): List<AutomationTemplate> =
      templates.map { template -> template.toTemplate() }
  }

  companion object {
    private const val TemplateCacheKey = "automation_template_cache_v1"
    /**
     * One day: 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private const val TemplateTtlMillis = 24L * 60L * 60L * 1000L
    /**
     * Unknown keys are ignored so entries with extra fields still decode.
     */
    val json = Json { ignoreUnknownKeys = true }
  }
}
