/*
 * Backs the automation detail screen for one task id. It merges the task definition, the
 * run-pending flag, menu visibility, a resolved model display name, the definition load result and
 * execution history into one screen state. The definition comes from an injected flow, a
 * repository's state, or just the initial task. User actions become repository calls, and their
 * outcomes go out as one-shot effects through a buffered channel. On creation it reloads the
 * definition, unless that is marked fresh for navigation, and loads the first history page. The
 * top-level functions map history records to UI items, picking a badge from several status fields
 * and a failure presentation from the failure reason.
 */
package com.bytedance.trae.kmp.home.automation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bytedance.trae.kmp.home.automation.data.AutomationExecution
import com.bytedance.trae.kmp.home.automation.data.AutomationHistoryRepository
import com.bytedance.trae.kmp.home.automation.data.AutomationHistoryState
import com.bytedance.trae.kmp.home.automation.data.AutomationPromptDocument
import com.bytedance.trae.kmp.home.automation.data.AutomationRepository
import com.bytedance.trae.kmp.home.automation.data.AutomationRunResult
import com.bytedance.trae.kmp.home.automation.data.AutomationTask
import com.bytedance.trae.kmp.home.automation.data.AutomationTaskLoadResult
import com.bytedance.trae.kmp.home.automation.data.AutomationTaskSource
import com.bytedance.trae.kmp.home.automation.data.AutomationTemplate
import com.bytedance.trae.kmp.home.tasks.AutomationExecutionHint
import com.bytedance.trae.kmp.home.tasks.ConversationIdentifier
import com.bytedance.trae.kmp.home.tasks.TaskConversationOpenPreparer
import com.bytedance.trae.kmp.home.tasks.TaskDefinitionSource
import com.bytedance.trae.kmp.host.KmpHostEnvironment
import com.bytedance.trae.kmp.log.KmpALog
import com.bytedance.trae.kmp.network.KmpHttpClient
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.TimeZone

/**
 * Primary constructor that both secondary constructors delegate to. The taskFlow, the repository
 * and the initialTask are tried in that order as the source of the observed task. The four
 * capability flags exposed in state are all true only under CloudEditable. run, toggle and delete
 * return early only for LocalReadOnly.
 */
internal class AutomationDetailViewModel(
    private val taskId: String,
    initialTask: AutomationTask?,
    providedTaskRepository: AutomationRepository?,
    repositoryFactory: ((CoroutineScope) -> AutomationRepository)? = null,
    taskFlow: Flow<AutomationTask>? = null,
    private val definitionRefresher: (suspend () -> AutomationTaskLoadResult)? = null,
    historyRepositoryFactory: (CoroutineScope) -> AutomationHistoryRepository,
    private val conversationOpenPreparer: TaskConversationOpenPreparer,
    private val currentChatSessionId: String? = null,
    private val currentConversationId: String? = null,
    private val taskSource: AutomationTaskSource = AutomationTaskSource.Cloud,
    private val accessPolicy: AutomationDetailAccessPolicy = AutomationDetailAccessPolicy.CloudEditable,
    private val initialDefinitionFreshness: AutomationDetailDefinitionFreshness = AutomationDetailDefinitionFreshness.Cached,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
    private val languageProvider: () -> String = { KmpHostEnvironment.languageCode },
    private val timeZoneProvider: () -> TimeZone = { TimeZone.currentSystemDefault() },
    private val onDefinitionDeleted: (String) -> Unit = {},
) : ViewModel() {
    // Only a repository created here from the factory is closed in onCleared.
    private val ownsTaskRepository = providedTaskRepository == null && repositoryFactory != null
    // A provided repository wins; otherwise the factory is called with viewModelScope. The result
    // is null when neither is given, and then edit, run, toggle, delete and a refresh without
    // definitionRefresher fail at their requireNotNull.
    internal val taskRepository = providedTaskRepository ?: repositoryFactory?.invoke(viewModelScope)
    // The factory receives viewModelScope; the secondary constructor that takes a ready history
    // repository ignores this scope.
    private val historyRepository = historyRepositoryFactory(viewModelScope)
    // Starts as Content when an initial task exists and as null otherwise; the state mapping shows
    // Loading until the init refresh stores its result.
    private val taskLoadResult = MutableStateFlow<AutomationTaskLoadResult?>(initialTask?.let { AutomationTaskLoadResult.Content(it) })
    // Holds (task, toggle pending, delete pending). With a taskFlow both flags stay false. With a
    // repository, the task is looked up by id and each flag comes from membership in the matching
    // pending set. Eager sharing with the initial task as seed makes .value readable at once for
    // currentTask, openExecution and createEditFormViewModel.
    private val observedTask = (
        taskFlow?.map { task -> Triple(task, false, false) }
            ?: taskRepository?.state?.map { repositoryState ->
                Triple(
                    repositoryState.tasks.firstOrNull { it.id == taskId },
                    taskId in repositoryState.togglePendingTaskIds,
                    taskId in repositoryState.pendingTaskIds,
                )
            }
            ?: flowOf(Triple(initialTask, false, false))
    ).stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = Triple(initialTask, false, false),
    )
    // A buffered channel: send suspends only when the buffer is full, while trySend returns at
    // once and drops the effect in that case. Because it is read through receiveAsFlow, each
    // effect reaches a single collector.
    private val effectChannel = Channel<AutomationDetailEffect>(Channel.BUFFERED)
    private val conversationOpenMutex = Mutex()
    // Session ids whose conversation is being prepared; it is read and written only under
    // conversationOpenMutex.
    private val conversationOpenInFlight = mutableSetOf<String>()
    val effects: Flow<AutomationDetailEffect> = effectChannel.receiveAsFlow()
    private val moreMenuVisible = MutableStateFlow(false)
    // Keeps the model name the display name was resolved for, so a name resolved for an earlier
    // model is ignored once the task's model changes.
    private val resolvedModelDisplayName = MutableStateFlow<Pair<String, String>?>(null)
    private val runPending = MutableStateFlow(false)
    // Pairing these two flows keeps the state combine at five inputs, the largest typed combine
    // overload in kotlinx.coroutines.
    private val observedTaskWithRunPending = combine(
        observedTask,
        runPending,
    ) { taskState, isRunPending ->
        taskState to isRunPending
    }

    // Eagerly shared. Before its first emission it shows Content built from the initial task
    // without history, or Loading when there is none. History is re-mapped, with the current
    // language and time zone read again, each time any input emits.
    val state: StateFlow<AutomationDetailScreenState> = combine(
        observedTaskWithRunPending,
        historyRepository.state,
        moreMenuVisible,
        resolvedModelDisplayName,
        taskLoadResult,
    ) { (taskState, isRunPending), historyState, isMoreMenuVisible, modelDisplayName, loadResult ->
        val (task, isTogglePending, isDeletePending) = taskState
        // The task is null while the source has none, even when loadResult is Content, because
        // only observedTask supplies the task. For example, a repository whose list lacks the id
        // keeps the screen on Loading.
        if (task == null) {
            // A null or Content load result falls through to Loading; only NotFound and Failed end
            // the wait.
            when (loadResult) {
                AutomationTaskLoadResult.NotFound -> AutomationDetailScreenState.NotFound
                AutomationTaskLoadResult.Failed -> AutomationDetailScreenState.Failed
                else -> AutomationDetailScreenState.Loading
            }
        } else {
            // Example: a stored pair ("m1", "Model One") with task.modelName "m1" yields "Model
            // One". If the task later uses "m2", this yields null and toDetailUiItem falls back to
            // the custom model name or nothing.
            val resolvedDisplayName = modelDisplayName
                ?.takeIf { (requestedModelName, _) -> requestedModelName == task.modelName }
                ?.second
            // The flags are computed on every emission, so accessPolicy alone decides the run,
            // toggle, edit and delete capabilities.
            AutomationDetailScreenState.Content(
                AutomationDetailState(
                    task = task.toDetailUiItem(resolvedDisplayName),
                    history = historyState.toUiState(
                        languageCode = languageProvider(),
                        timeZone = timeZoneProvider(),
                        taskSource = taskSource,
                        currentConversationId = currentConversationId,
                        currentChatSessionId = currentChatSessionId,
                    ),
                    moreMenuVisible = isMoreMenuVisible,
                    togglePending = isTogglePending,
                    runPending = isRunPending,
                    pending = isDeletePending,
                    currentChatSessionId = currentChatSessionId,
                    currentConversationId = currentConversationId,
                    taskSource = taskSource,
                    canRun = accessPolicy == AutomationDetailAccessPolicy.CloudEditable,
                    canToggle = accessPolicy == AutomationDetailAccessPolicy.CloudEditable,
                    canEdit = accessPolicy == AutomationDetailAccessPolicy.CloudEditable,
                    canDelete = accessPolicy == AutomationDetailAccessPolicy.CloudEditable,
                ),
            )
        }
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = initialTask?.let { task ->
            AutomationDetailScreenState.Content(
                AutomationDetailState(
                    task = task.toDetailUiItem(),
                    currentChatSessionId = currentChatSessionId,
                    currentConversationId = currentConversationId,
                    taskSource = taskSource,
                    canRun = accessPolicy == AutomationDetailAccessPolicy.CloudEditable,
                    canToggle = accessPolicy == AutomationDetailAccessPolicy.CloudEditable,
                    canEdit = accessPolicy == AutomationDetailAccessPolicy.CloudEditable,
                    canDelete = accessPolicy == AutomationDetailAccessPolicy.CloudEditable,
                ),
            )
        } ?: AutomationDetailScreenState.Loading,
    )

    // For callers that already hold the task and a history repository. taskId is taken from
    // initialTask.id, and the history factory ignores its scope and returns the given instance. No
    // repository factory is passed, so ownsTaskRepository is false and onCleared never closes the
    // given repository.
    constructor(
        initialTask: AutomationTask,
        taskRepository: AutomationRepository?,
        taskFlow: Flow<AutomationTask>? = null,
        definitionRefresher: (suspend () -> AutomationTaskLoadResult)? = null,
        historyRepository: AutomationHistoryRepository,
        conversationOpenPreparer: TaskConversationOpenPreparer,
        currentChatSessionId: String? = null,
        currentConversationId: String? = null,
        taskSource: AutomationTaskSource = AutomationTaskSource.Cloud,
        accessPolicy: AutomationDetailAccessPolicy = AutomationDetailAccessPolicy.CloudEditable,
        initialDefinitionFreshness: AutomationDetailDefinitionFreshness = AutomationDetailDefinitionFreshness.Cached,
        dispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
        languageProvider: () -> String = { KmpHostEnvironment.languageCode },
        timeZoneProvider: () -> TimeZone = { TimeZone.currentSystemDefault() },
        onDefinitionDeleted: (String) -> Unit = {},
    ) : this(
        taskId = initialTask.id,
        initialTask = initialTask,
        providedTaskRepository = taskRepository,
        taskFlow = taskFlow,
        definitionRefresher = definitionRefresher,
        historyRepositoryFactory = { historyRepository },
        conversationOpenPreparer = conversationOpenPreparer,
        currentChatSessionId = currentChatSessionId,
        currentConversationId = currentConversationId,
        taskSource = taskSource,
        accessPolicy = accessPolicy,
        initialDefinitionFreshness = initialDefinitionFreshness,
        dispatcher = dispatcher,
        languageProvider = languageProvider,
        timeZoneProvider = timeZoneProvider,
        onDefinitionDeleted = onDefinitionDeleted,
    )

    // Creates a detail repository through AutomationRepository.forDetail with the ViewModel's
    // scope, the initial task and repositoryDispatcher. Because providedTaskRepository is null,
    // this ViewModel owns that repository and closes it in onCleared. taskSource and accessPolicy
    // keep their Cloud and CloudEditable defaults, and no taskFlow is set, so the task is observed
    // from the repository state.
    constructor(
        taskId: String,
        initialTask: AutomationTask?,
        httpClient: KmpHttpClient,
        historyRepositoryFactory: (CoroutineScope) -> AutomationHistoryRepository,
        conversationOpenPreparer: TaskConversationOpenPreparer,
        currentChatSessionId: String? = null,
        currentConversationId: String? = null,
        definitionRefresher: (suspend () -> AutomationTaskLoadResult)? = null,
        initialDefinitionFreshness: AutomationDetailDefinitionFreshness = AutomationDetailDefinitionFreshness.Cached,
        repositoryDispatcher: CoroutineDispatcher = Dispatchers.Default,
        dispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
        languageProvider: () -> String = { KmpHostEnvironment.languageCode },
        timeZoneProvider: () -> TimeZone = { TimeZone.currentSystemDefault() },
        onDefinitionDeleted: (String) -> Unit = {},
    ) : this(
        taskId = taskId,
        initialTask = initialTask,
        providedTaskRepository = null,
        repositoryFactory = { ownerScope ->
            AutomationRepository.forDetail(
                httpClient,
                ownerScope,
                initialTask,
                repositoryDispatcher = repositoryDispatcher,
            )
        },
        definitionRefresher = definitionRefresher,
        historyRepositoryFactory = historyRepositoryFactory,
        conversationOpenPreparer = conversationOpenPreparer,
        currentChatSessionId = currentChatSessionId,
        currentConversationId = currentConversationId,
        initialDefinitionFreshness = initialDefinitionFreshness,
        dispatcher = dispatcher,
        languageProvider = languageProvider,
        timeZoneProvider = timeZoneProvider,
        onDefinitionDeleted = onDefinitionDeleted,
    )

    // Routes each UI action to the public method of the same purpose; only OpenExecution and
    // Toggle carry data.
    fun onAction(action: AutomationDetailAction) {
        when (action) {
            AutomationDetailAction.RefreshHistory -> refreshHistory()
            AutomationDetailAction.LoadNextPage -> loadNextPage()
            is AutomationDetailAction.OpenExecution -> openExecution(action.executionId)
            is AutomationDetailAction.Toggle -> toggle(action.enabled)
            AutomationDetailAction.ShowMoreMenu -> showMoreMenu()
            AutomationDetailAction.DismissMoreMenu -> dismissMoreMenu()
            AutomationDetailAction.Run -> run()
            AutomationDetailAction.Delete -> delete()
            AutomationDetailAction.TaskCardClicked -> taskCardClicked()
        }
    }

    // Stores a name only when the screen shows Content, the task has a model name equal to
    // requestedModelName, the given name is not blank, and the task item has no display name yet.
    // After one such store the rebuilt item carries that name, so later calls for the same task
    // are ignored.
    fun resolveModelDisplayName(requestedModelName: String, displayName: String) {
        val task = (state.value as? AutomationDetailScreenState.Content)?.detail?.task ?: return
        val taskModelName = task.modelName ?: return
        val resolvedDisplayName = displayName.takeIf(String::isNotBlank) ?: return
        if (taskModelName == requestedModelName && task.modelDisplayName.isNullOrBlank()) {
            resolvedModelDisplayName.value = taskModelName to resolvedDisplayName
        }
    }

    // Returns the latest observed task, or null while none is known.
    internal fun currentTask(): AutomationTask? = observedTask.value.first

    // Throws when no task is observed yet or no repository exists. The template prompt is the task
    // description, or an empty string, and the prompt template goes through as
    // originalPromptTemplate. The form shares this ViewModel's repository and dispatcher.
    internal fun createEditFormViewModel(): AutomationFormViewModel {
        val task = requireNotNull(observedTask.value.first)
        return AutomationFormViewModel(
            template = AutomationTemplate(
                id = task.id,
                iconUrl = null,
                name = task.name,
                description = task.description,
                prompt = task.description.orEmpty(),
                mode = task.mode,
                cron = task.cron,
                timezone = task.timezone,
                modelName = task.modelName,
                customModel = task.customModel,
                repoUrl = task.repoUrl,
                ref = task.ref,
            ),
            repository = requireNotNull(taskRepository),
            dispatcher = dispatcher,
            editingTaskId = task.id,
            originalPromptTemplate = task.promptTemplate,
        )
    }

    // Sends HistoryLoadFailed only when refresh reports false; a success sends no effect and
    // surfaces through the history state.
    fun refreshHistory() {
        viewModelScope.launch(dispatcher) {
            if (!historyRepository.refresh()) {
                effectChannel.send(AutomationDetailEffect.HistoryLoadFailed)
            }
        }
    }

    // The return value is not checked, so no effect is sent; any failure shows only through the
    // history state, such as nextPageFailed.
    fun loadNextPage() {
        viewModelScope.launch(dispatcher) {
            historyRepository.loadNextPage()
        }
    }

    // Runs synchronously on the caller's thread, without launching a coroutine.
    fun onExecutionDeleted(executionId: String) {
        historyRepository.removeExecution(executionId)
    }

    // Looks the execution up in the currently rendered history, so an id not on screen, or any
    // call while the screen is not Content, does nothing.
    fun openExecution(executionId: String) {
        val item = (state.value as? AutomationDetailScreenState.Content)
            ?.detail
            ?.history
            ?.items
            ?.firstOrNull { it.id == executionId }
            ?: return
        // Without an openable session it shows the failure presentation if there is one; otherwise
        // the tap has no effect.
        val sessionId = item.openableSessionId ?: run {
            // trySend keeps this path non-suspending, and the effect is dropped when the buffer is
            // full.
            item.failurePresentation?.let { effectChannel.trySend(AutomationDetailEffect.ShowExecutionFailure(it)) }
            return
        }
        viewModelScope.launch(dispatcher) {
            // Ignore repeated opens of a session that is already being prepared.
            conversationOpenMutex.withLock {
                // Set.add returns false for an id already present, so a second tap on the same
                // session exits here. withLock still releases the mutex on that return.
                if (!conversationOpenInFlight.add(sessionId)) return@launch
            }
            // The finally removes the session id even when preparation throws or the coroutine is
            // cancelled, so the execution can be opened again later.
            try {
                val identifier = ConversationIdentifier.ChatSessionId(sessionId)
                // The hint carries this task's id, its source mapped to the definition source of
                // the same name, the observed task's cliId (null when no task is observed), and
                // the session id.
                val hint = AutomationExecutionHint(
                    taskId = taskId,
                    source = when (taskSource) {
                        AutomationTaskSource.Cloud -> TaskDefinitionSource.Cloud
                        AutomationTaskSource.Local -> TaskDefinitionSource.Local
                    },
                    cliId = observedTask.value.first?.cliId,
                    chatSessionId = sessionId,
                )
                val conversationId = conversationOpenPreparer.prepareConversationForOpen(identifier, hint)
                // A null id means no conversation could be prepared; the failure is logged with
                // the task, execution and session details.
                if (conversationId == null) {
                    KmpALog.error(
                        TAG,
                        "open_execution",
                        mapOf(
                            "entry" to "automation_detail",
                            "stage" to "conversation_prepare",
                            "reason" to "conversation_unavailable",
                            "task_id" to taskId,
                            "task_source" to taskSource.name.lowercase(),
                            "cli_id" to observedTask.value.first?.cliId.orEmpty(),
                            "execution_id" to item.id,
                            "session_id" to sessionId,
                            "execution_time" to item.executionTime,
                            "logid" to "unavailable",
                        ),
                    )
                    // The history load failure effect also reports a conversation that could not
                    // be prepared.
                    effectChannel.send(AutomationDetailEffect.HistoryLoadFailed)
                } else {
                    // The task name is read with requireNotNull, so the task must still be
                    // observed when preparation finishes. isExecutionActive is true for Running or
                    // Waiting badges.
                    effectChannel.send(
                        AutomationDetailEffect.OpenConversation(
                            taskId = taskId,
                            taskName = requireNotNull(observedTask.value.first).name,
                            executionId = item.id,
                            chatSessionId = sessionId,
                            executionTime = item.executionTime,
                            conversation = conversationId,
                            isExecutionActive = item.isActiveForConversationOpen(),
                        ),
                    )
                }
            } finally {
                conversationOpenMutex.withLock { conversationOpenInFlight.remove(sessionId) }
            }
        }
    }

    // A no-op under LocalReadOnly. ToggleStarted is sent before the repository call, and exactly
    // one of ToggleSucceeded or ToggleFailed follows.
    fun toggle(enabled: Boolean) {
        if (accessPolicy == AutomationDetailAccessPolicy.LocalReadOnly) return
        viewModelScope.launch(dispatcher) {
            effectChannel.send(
                AutomationDetailEffect.ToggleStarted(taskId, enabled),
            )
            val success = requireNotNull(taskRepository).toggle(taskId, enabled)
            if (success) {
                effectChannel.send(AutomationDetailEffect.ToggleSucceeded(taskId))
            } else {
                effectChannel.send(AutomationDetailEffect.ToggleFailed(taskId))
            }
        }
    }

    // Shows the more menu; run and delete hide it again.
    fun showMoreMenu() {
        moreMenuVisible.value = true
    }

    fun dismissMoreMenu() {
        moreMenuVisible.value = false
    }

    // runPending is set synchronously before launching, so a second call before the first run
    // finishes returns at the runPending check. The menu is dismissed at once, before any network
    // work.
    fun run() {
        if (accessPolicy == AutomationDetailAccessPolicy.LocalReadOnly) return
        if (runPending.value) return
        runPending.value = true
        dismissMoreMenu()

        viewModelScope.launch(dispatcher) {
            effectChannel.send(AutomationDetailEffect.RunTriggering)
            // The finally clears runPending even when run throws or the coroutine is cancelled, so
            // the run action cannot stay blocked.
            val result = try {
                requireNotNull(taskRepository).run(taskId)
            } finally {
                runPending.value = false
            }
            // Failure, BusinessFailure and Success map to RunFailed, RunRejected with a
            // presentation built from the host environment, and RunStarted.
            when (result) {
                AutomationRunResult.Failure -> effectChannel.send(AutomationDetailEffect.RunFailed)
                is AutomationRunResult.BusinessFailure -> effectChannel.send(
                    AutomationDetailEffect.RunRejected(
                        result.toErrorPresentation(KmpHostEnvironment),
                    ),
                )
                is AutomationRunResult.Success -> {
                    effectChannel.send(
                        AutomationDetailEffect.RunStarted(
                            chatSessionId = result.chatSessionId,
                            taskName = currentTask()?.name,
                        ),
                    )
                    // Waits two seconds after a successful start before asking the history to
                    // refresh after the current load.
                    delay(RUN_HISTORY_REFRESH_DELAY_MS)
                    historyRepository.refreshAfterCurrent()
                }
            }
        }
    }

    // A no-op under LocalReadOnly. On success the onDefinitionDeleted callback runs before
    // DeleteSucceeded is sent; on failure only DeleteFailed is sent.
    fun delete() {
        if (accessPolicy == AutomationDetailAccessPolicy.LocalReadOnly) return
        dismissMoreMenu()
        viewModelScope.launch(dispatcher) {
            val deleted = requireNotNull(taskRepository).delete(taskId)
            if (deleted) {
                onDefinitionDeleted(taskId)
                effectChannel.send(AutomationDetailEffect.DeleteSucceeded(taskId))
            } else {
                effectChannel.send(AutomationDetailEffect.DeleteFailed)
            }
        }
    }

    // Only the read-only policy reacts; it sends a hint through trySend, which drops it if the
    // buffer is full.
    private fun taskCardClicked() {
        if (accessPolicy == AutomationDetailAccessPolicy.LocalReadOnly) {
            effectChannel.trySend(AutomationDetailEffect.ShowLocalManagementHint)
        }
    }

    // Closes the task repository only when it was created here from the factory.
    override fun onCleared() {
        if (ownsTaskRepository) taskRepository?.close()
        super.onCleared()
    }

    // Property initializers and init blocks run in textual order, so placing this block last
    // ensures state, the channel and both repositories exist before these coroutines start.
    init {
        // A definition marked fresh for navigation skips the reload, so taskLoadResult keeps its
        // initial value.
        if (initialDefinitionFreshness != AutomationDetailDefinitionFreshness.FreshForNavigation) {
            viewModelScope.launch(dispatcher) {
                // An injected refresher wins over the repository's loadTask; when neither exists,
                // requireNotNull throws inside the coroutine.
                val result = definitionRefresher?.invoke() ?: requireNotNull(taskRepository).loadTask(taskId)
                if (result is AutomationTaskLoadResult.Content) {
                    // Loaded content is handed to the repository cache, which observedTask reads
                    // when it follows the repository state.
                    taskRepository?.cacheDetailTask(result.task)
                }
                // NotFound confirms the delete in the repository and notifies onDefinitionDeleted
                // before the result is published.
                if (result == AutomationTaskLoadResult.NotFound) {
                    taskRepository?.confirmExternalDelete(taskId)
                    onDefinitionDeleted(taskId)
                }
                // Publishing last lets the screen move from Loading to NotFound or Failed once the
                // other steps have run.
                taskLoadResult.value = result
            }
        }
        // The first history page loads whether or not the definition reload runs, and its failure
        // sends HistoryLoadFailed.
        viewModelScope.launch(dispatcher) {
            if (!historyRepository.loadFirstPage()) {
                effectChannel.send(AutomationDetailEffect.HistoryLoadFailed)
            }
        }
    }

    private companion object {
        /**
         * Tag for the error log written when a conversation cannot be prepared.
         */
        const val TAG = "KMP.AutomationDetail"
    }
}

/**
 * Copies the paging flags and token unchanged and maps each execution in list order. Dates are
 * formatted with the given language and time zone, and each item gets its badge, openable session,
 * failure presentation and whether it is the current conversation.
 */
internal fun AutomationHistoryState.toUiState(
    languageCode: String,
    timeZone: TimeZone,
    taskSource: AutomationTaskSource,
    currentConversationId: String?,
    currentChatSessionId: String?
): AutomationHistoryUiState {
    return AutomationHistoryUiState(
        hasLoadedFirstPage = hasLoadedFirstPage,
        isLoadingFirstPage = isLoadingFirstPage,
        isRefreshing = isRefreshing,
        isLoadingNextPage = isLoadingNextPage,
        nextPageFailed = nextPageFailed,
        nextPageToken = nextPageToken,
        items = items.map { execution ->
            AutomationExecutionUiItem(
                id = execution.id,
                displayDate = AutomationExecutionDateFormatter.format(execution, languageCode, timeZone),
                badge = execution.getBadge(),
                chatSessionId = execution.chatSessionId,
                openableSessionId = execution.getOpenableSessionId(),
                failurePresentation = execution.getFailurePresentation(),
                executionTime = execution.scheduledAt.ifBlank { execution.createdAt },
                isCurrent = execution.isCurrent(taskSource, currentConversationId, currentChatSessionId)
            )
        }
    )
}

/**
 * A custom model's display name takes precedence over a resolved one. The prompt is parsed from
 * promptTemplate with the description, or an empty string, as fallback, and only its read-only
 * presentation is kept.
 */
internal fun AutomationTask.toDetailUiItem(resolvedModelDisplayName: String? = null): AutomationDetailTaskUiItem {
    return AutomationDetailTaskUiItem(
        id = id,
        name = name,
        mode = mode,
        prompt = AutomationPromptDocument
            .parse(promptTemplate, description.orEmpty())
            .readOnlyPresentation,
        enabled = enabled,
        schedule = schedule,
        modelName = modelName,
        modelDisplayName = customModel?.displayModelName ?: resolvedModelDisplayName,
        repositoryName = repositoryName,
        branch = ref
    )
}

/**
 * The branches are checked in order, so Waiting beats Error and Error beats Running. For example,
 * status "failed" with latestTaskStatus "WAITING_FOR_ACTION" gives Waiting, and status "running"
 * with latestTaskStatus "failed" gives Error. status is compared as given, while latestTaskStatus
 * is lowercased or matched ignoring case.
 */
fun AutomationExecution.getBadge(): AutomationExecutionBadge {
    return when {
        // The session-status test applies only while status is not in TERMINAL_STATUSES.
        status == "8" ||
            latestTaskStatus.equals("waiting_for_action", ignoreCase = true) ||
            (!status.let { it in TERMINAL_STATUSES } && chatSessionStatus == WAITING_SESSION_STATUS) ->
            AutomationExecutionBadge.Waiting

        status in ERROR_STATUSES || latestTaskStatus?.lowercase() in ERROR_STATUSES ->
            AutomationExecutionBadge.Error

        // status is tested against both running sets, but latestTaskStatus only against
        // RUNNING_TASK_STATUSES.
        status in RUNNING_STATUSES || status in RUNNING_SESSION_STATUSES ||
            latestTaskStatus?.lowercase() in RUNNING_TASK_STATUSES ->
            AutomationExecutionBadge.Running

        else -> AutomationExecutionBadge.None
    }
}

/**
 * Running and Waiting count as active; Error and None do not.
 */
internal fun AutomationExecutionUiItem.isActiveForConversationOpen(): Boolean {
    return badge == AutomationExecutionBadge.Running || badge == AutomationExecutionBadge.Waiting
}

/**
 * A null or blank current id never matches. Cloud matches on the chat session id alone. Local also
 * needs the execution id to equal the current conversation id.
 */
fun AutomationExecution.isCurrent(
    source: AutomationTaskSource,
    currentConversationId: String?,
    currentChatSessionId: String?
): Boolean {
    return when (source) {
        AutomationTaskSource.Cloud -> !currentChatSessionId.isNullOrBlank() && chatSessionId == currentChatSessionId
        AutomationTaskSource.Local -> {
            !currentConversationId.isNullOrBlank() &&
                !currentChatSessionId.isNullOrBlank() &&
                id == currentConversationId &&
                chatSessionId == currentChatSessionId
        }
    }
}

/**
 * Null when the execution has no session id, the id is blank, or the session is marked deleted.
 */
fun AutomationExecution.getOpenableSessionId(): String? {
    val sessionId = chatSessionId
    return sessionId?.takeIf { it.isNotBlank() && !chatSessionDeleted }
}

/**
 * Returns a presentation only for executions whose badge is Error. The reason is lowercased first,
 * so "Quota_Exhausted" maps to QuotaExhausted. An empty or null reason gives null, and any
 * unlisted reason becomes Raw with the lowercased text.
 */
private fun AutomationExecution.getFailurePresentation(): AutomationExecutionFailurePresentation? {
    if (getBadge() != AutomationExecutionBadge.Error) return null
    return when (val reason = failReason?.lowercase()) {
        "daily_limit_reached" -> AutomationExecutionFailurePresentation.DailyLimitReached
        "execution_timeout" -> AutomationExecutionFailurePresentation.ExecutionTimeout
        "no_entitlement" -> AutomationExecutionFailurePresentation.NoEntitlement
        "not_in_activity_time" -> AutomationExecutionFailurePresentation.NotInActivityTime
        "parallel_limited" -> parallelLimitedPresentation()
        "prompt_too_long" -> AutomationExecutionFailurePresentation.PromptTooLong
        "quota_exhausted" -> AutomationExecutionFailurePresentation.QuotaExhausted
        "sandbox_failed" -> AutomationExecutionFailurePresentation.SandboxFailed
        "sensitive_content" -> AutomationExecutionFailurePresentation.SensitiveContent
        "session_failed" -> AutomationExecutionFailurePresentation.SessionFailed
        "token_expired" -> AutomationExecutionFailurePresentation.TokenExpired
        "model_error" -> AutomationExecutionFailurePresentation.ModelError
        "worker_offline" -> AutomationExecutionFailurePresentation.WorkerOffline
        "unknown" -> AutomationExecutionFailurePresentation.Unknown
        "", null -> null
        else -> AutomationExecutionFailurePresentation.Raw(reason)
    }
}

/**
 * The limit is failDetail.limit when it is positive and DEFAULT_PARALLEL_LIMIT otherwise; for
 * example, a limit of 0 or a missing detail gives 2. A retried execution is presented by its
 * terminate reason, and an unknown or absent reason falls back to ParallelLimited with that limit.
 */
private fun AutomationExecution.parallelLimitedPresentation(): AutomationExecutionFailurePresentation {
    val limit = failDetail?.limit?.takeIf { it > 0 } ?: DEFAULT_PARALLEL_LIMIT
    if (retryCount > 0) {
        return when (failDetail?.terminateReason) {
            "timeout" -> AutomationExecutionFailurePresentation.ParallelLimitedTimeout
            "superseded" -> AutomationExecutionFailurePresentation.ParallelLimitedSuperseded
            "exhausted" -> AutomationExecutionFailurePresentation.ParallelLimitedExhausted(limit)
            "token_expired" -> AutomationExecutionFailurePresentation.ParallelLimitedTokenExpired
            else -> AutomationExecutionFailurePresentation.ParallelLimited(limit)
        }
    }
    // A first failure shows the running count beside the limit when the detail reports one.
    val running = failDetail?.running
    return if (running != null) {
        AutomationExecutionFailurePresentation.ParallelLimitedFirstFailure(running, limit)
    } else {
        AutomationExecutionFailurePresentation.ParallelLimited(limit)
    }
}

/**
 * These sets are matched case-sensitively. status is compared as stored, while latestTaskStatus is
 * lowercased first; "failed" appears in both ERROR_STATUSES and TERMINAL_STATUSES.
 */
private val RUNNING_STATUSES = setOf("pending", "running", "retrying")
private val RUNNING_SESSION_STATUSES = setOf("1", "2", "3", "9", "10")
private val RUNNING_TASK_STATUSES = setOf("submitting", "in_progress")
private val ERROR_STATUSES = setOf("6", "failed", "error")
private val TERMINAL_STATUSES = setOf("finished", "failed", "stopped")

/**
 * Limit shown when the failure detail lacks a positive limit.
 */
private const val DEFAULT_PARALLEL_LIMIT = 2
/**
 * Compared with chatSessionStatus in getBadge, and only for executions whose status is not
 * terminal.
 */
private const val WAITING_SESSION_STATUS = 8
private const val AUTOMATION_DETAIL_LOG_TAG = "KMP.AutomationDetail"
/**
 * Milliseconds run waits after a successful start before refreshing history.
 */
private const val RUN_HISTORY_REFRESH_DELAY_MS = 2_000L

/**
 * Three-letter English month abbreviations in calendar order, with January at index 0.
 */
internal val MONTHS = listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
