/*
 * Backs an automation list screen: the list state combines the repository's state with a
 * scroll-to-top counter, and one-shot effects go out through a shared flow. Creating it starts
 * loading the first page and the templates together. Each user action launches its own coroutine
 * on the view-model dispatcher, calls the repository and turns the result into an effect or a
 * tracking event. The form and detail view models it builds share the same repository, so their
 * writes show up in this list. The top-level helpers build cron strings from form fields and map
 * parsed schedules back to form choices.
 */
package com.bytedance.trae.kmp.home.automation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bytedance.trae.kmp.home.automation.data.AutomationCronSchedule
import com.bytedance.trae.kmp.home.automation.data.AutomationGetResult
import com.bytedance.trae.kmp.home.automation.data.AutomationPromptDocument
import com.bytedance.trae.kmp.home.automation.data.AutomationRepository
import com.bytedance.trae.kmp.home.automation.data.AutomationRunResult
import com.bytedance.trae.kmp.home.automation.data.AutomationState
import com.bytedance.trae.kmp.home.automation.data.AutomationTask
import com.bytedance.trae.kmp.home.automation.data.AutomationTaskLoadResult
import com.bytedance.trae.kmp.home.automation.data.AutomationTaskMode
import com.bytedance.trae.kmp.home.automation.data.AutomationTemplate
import com.bytedance.trae.kmp.home.automation.data.DefaultAutomationHistoryRepository
import com.bytedance.trae.kmp.home.automation.data.automationTask
import com.bytedance.trae.kmp.home.automation.tracking.AutomationCreateSource
import com.bytedance.trae.kmp.home.automation.tracking.AutomationTracker
import com.bytedance.trae.kmp.home.tasks.TaskConversationOpenPreparer
import com.bytedance.trae.kmp.home.tasks.TaskDefinitionPreflightResult
import com.bytedance.trae.kmp.home.tasks.TaskDefinitionSource
import com.bytedance.trae.kmp.home.tasks.TaskDomainRepository
import com.bytedance.trae.kmp.host.KmpHostEnvironment
import com.bytedance.trae.kmp.network.KmpHttpClient
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Takes a factory instead of a repository so the repository can be bound to this view model's own
 * viewModelScope, which only exists once the instance does.
 */
internal class AutomationListViewModel private constructor(
    repositoryFactory: (CoroutineScope) -> AutomationRepository,
    private val viewModelDispatcher: CoroutineDispatcher,
    private val repositoryDispatcher: CoroutineDispatcher,
    private val tracker: AutomationTracker,
) : ViewModel() {
    /**
     * Must stay declared above state: properties initialize in declaration order, and state reads
     * repository.state while it is being built.
     */
    private val repository: AutomationRepository = repositoryFactory(viewModelScope)
    /**
     * Each increment asks the UI to scroll to the top; because it feeds the combined state, a bump
     * from 3 to 4 yields a new UI state even when the task list is unchanged.
     */
    private val scrollToTopRevision = MutableStateFlow(0L)

    /**
     * Eagerly starts collecting at construction, so state.value is the empty AutomationUiState()
     * only until the first combined emission.
     */
    internal val state: StateFlow<AutomationUiState> = combine(
        repository.state,
        scrollToTopRevision,
    ) { automationState, revision ->
        automationState.toUiState(revision)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, AutomationUiState())

    /**
     * Has no replay and no buffer, so an effect emitted while nothing collects is dropped, and
     * with collectors present, emit suspends until each of them receives it.
     */
    private val _effects = MutableSharedFlow<AutomationEffect>()
    val effects: SharedFlow<AutomationEffect> = _effects.asSharedFlow()

    /**
     * Wraps an already built repository, and repository work shares the view-model dispatcher
     * (Dispatchers.Default unless given).
     */
    internal constructor(
        repository: AutomationRepository,
        viewModelDispatcher: CoroutineDispatcher = Dispatchers.Default,
    ) : this(
        repositoryFactory = { repository },
        viewModelDispatcher = viewModelDispatcher,
        repositoryDispatcher = viewModelDispatcher,
        tracker = AutomationTracker(),
    )

    /**
     * Builds a management repository owned by viewModelScope; UI work defaults to
     * Dispatchers.Main.immediate while repository work defaults to Dispatchers.Default.
     */
    internal constructor(
        httpClient: KmpHttpClient,
        repositoryDispatcher: CoroutineDispatcher = Dispatchers.Default,
        viewModelDispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
    ) : this(
        repositoryFactory = { ownerScope ->
            AutomationRepository.forManagement(
                httpClient = httpClient,
                ownerScope = ownerScope,
                repositoryDispatcher = repositoryDispatcher,
            )
        },
        viewModelDispatcher = viewModelDispatcher,
        repositoryDispatcher = repositoryDispatcher,
        tracker = AutomationTracker(),
    )

    init {
        viewModelScope.launch(viewModelDispatcher) {
            // Templates load concurrently with the first page of tasks.
            val firstPageResult = coroutineScope {
                // The template load runs as a child coroutine while the first page loads in the
                // parent; coroutineScope returns only after both finish, and an exception in
                // either cancels the other.
                val templatesResult = async { repository.loadTemplates(force = false) }
                val initialResult = repository.loadFirstPage()
                initialResult to templatesResult.await()
            }
            // A template failure and a first-page failure each emit LoadFailed, so a run where
            // both fail can produce two LoadFailed effects.
            if (!firstPageResult.second) _effects.emit(AutomationEffect.LoadFailed)
            when (val initialResult = firstPageResult.first) {
                is AutomationGetResult.Success -> trackPageLoad(initialResult)
                AutomationGetResult.Failed -> _effects.emit(AutomationEffect.LoadFailed)
                AutomationGetResult.Ignored -> Unit
            }
        }
    }

    /**
     * Returns null when the id is not among the tasks loaded so far.
     */
    internal fun currentTask(taskId: String): AutomationTask? = repository.state.value.tasksById[taskId]

    /**
     * Throws NoSuchElementException if no loaded template has this id; the template's mode is
     * always overridden to Code.
     */
    internal fun createFormViewModel(templateId: String): AutomationFormViewModel =
        repository.state.value.templates.first { it.id == templateId }.let { template ->
            AutomationFormViewModel(
                template = template.copy(mode = AutomationTaskMode.Code),
                repository = repository,
                dispatcher = viewModelDispatcher,
                trackingSource = AutomationCreateSource.Template,
            )
        }

    /**
     * Starts from a blank template with an empty cron; initializeBlankCronAsDaily lets the form
     * fill in a daily schedule instead of leaving the cron empty.
     */
    internal fun createManualFormViewModel(): AutomationFormViewModel =
        AutomationFormViewModel(
            template = AutomationTemplate(
                id = "manual",
                name = "",
                description = null,
                iconUrl = null,
                prompt = "",
                mode = AutomationTaskMode.Code,
                cron = "",
                modelName = "auto",
            ),
            repository = repository,
            dispatcher = viewModelDispatcher,
            trackingSource = AutomationCreateSource.Manual,
            initializeBlankCronAsDaily = true,
        )

    /**
     * Throws NoSuchElementException if the task is not in the loaded list; the task's description
     * doubles as the prompt (empty if null), and editingTaskId is what makes the form update
     * instead of create.
     */
    internal fun createEditFormViewModel(taskId: String): AutomationFormViewModel =
        repository.state.value.tasks.first { task -> task.id == taskId }.let { task ->
            AutomationFormViewModel(
                template = AutomationTemplate(
                    id = task.id,
                    name = task.name,
                    description = task.description,
                    iconUrl = null,
                    prompt = task.description ?: "",
                    mode = task.mode,
                    cron = task.cron,
                    timezone = task.timezone,
                    modelName = task.modelName,
                    customModel = task.customModel,
                    repoUrl = task.repoUrl,
                    ref = task.ref,
                ),
                repository = repository,
                dispatcher = viewModelDispatcher,
                editingTaskId = task.id,
                trackingSource = null,
                originalPromptTemplate = task.promptTemplate,
            )
        }

    /**
     * The initial task may be null if it is not loaded here; the history repository is created per
     * task, and definitionRefresher is null whenever no TaskDomainRepository is passed.
     */
    internal fun createDetailViewModel(
        taskId: String,
        httpClient: KmpHttpClient,
        conversationOpenPreparer: TaskConversationOpenPreparer,
        taskDomainRepository: TaskDomainRepository? = null,
        currentChatSessionId: String? = null,
        onDefinitionDeleted: (String) -> Unit = {},
    ): AutomationDetailViewModel =
        AutomationDetailViewModel(
            taskId = taskId,
            initialTask = repository.state.value.tasksById[taskId],
            providedTaskRepository = repository,
            historyRepositoryFactory = { ownerScope ->
                DefaultAutomationHistoryRepository(
                    taskId = taskId,
                    httpClient = httpClient,
                    ownerScope = ownerScope,
                    repositoryDispatcher = repositoryDispatcher,
                )
            },
            definitionRefresher = taskDomainRepository?.let { taskDomain ->
                suspend {
                    // Maps a cloud preflight result to a load result: Found gives Content only if
                    // the definition converts to a task, otherwise Failed; Deleted gives NotFound;
                    // Failed gives Failed.
                    when (val result =
                        taskDomain.preflightDefinition(TaskDefinitionSource.Cloud, taskId)) {
                        is TaskDefinitionPreflightResult.Found ->
                            result.definition.automationTask()
                                ?.let(AutomationTaskLoadResult::Content)
                                ?: AutomationTaskLoadResult.Failed

                        TaskDefinitionPreflightResult.Deleted ->
                            AutomationTaskLoadResult.NotFound

                        TaskDefinitionPreflightResult.Failed -> AutomationTaskLoadResult.Failed
                    }
                }
            },
            conversationOpenPreparer = conversationOpenPreparer,
            currentChatSessionId = currentChatSessionId,
            onDefinitionDeleted = onDefinitionDeleted,
            dispatcher = viewModelDispatcher,
        )

    /**
     * Each branch launches an independent coroutine, so two quick actions on the same task are not
     * serialized by this method.
     */
    fun onAction(action: AutomationAction) {
        when (action) {
            AutomationAction.Refresh -> viewModelScope.launch(viewModelDispatcher) {
                when (val result = repository.refresh()) {
                    is AutomationGetResult.Success -> trackPageLoad(result)
                    AutomationGetResult.Failed -> _effects.emit(AutomationEffect.LoadFailed)
                    AutomationGetResult.Ignored -> Unit
                }
            }

            // On success the new task ids are tracked as a non-template view and the scroll
            // revision is bumped; Failed and Ignored emit no effect.
            AutomationAction.LoadNextPage -> viewModelScope.launch(viewModelDispatcher) {
                when (val result = repository.loadNextPage()) {
                    is AutomationGetResult.Success -> {
                        tracker.trackPageView(result.taskIds, isTemplate = false)
                        scrollToTopRevision.value += 1
                    }

                    AutomationGetResult.Failed,
                    AutomationGetResult.Ignored,
                    -> Unit
                }
            }

            is AutomationAction.Toggle -> viewModelScope.launch(viewModelDispatcher) {
                // ToggleStarted goes out before the repository call, so the UI hears of the
                // attempt before the Boolean result decides between ToggleSucceeded and
                // ToggleFailed.
                _effects.emit(AutomationEffect.ToggleStarted(action.taskId, action.enabled))
                _effects.emit(
                    if (repository.toggle(action.taskId, action.enabled)) {
                        AutomationEffect.ToggleSucceeded(action.taskId)
                    } else {
                        AutomationEffect.ToggleFailed(action.taskId)
                    }
                )
            }

            AutomationAction.RefreshTemplates -> viewModelScope.launch(viewModelDispatcher) {
                if (!repository.loadTemplates(force = true)) {
                    _effects.emit(AutomationEffect.LoadFailed)
                }
            }

            is AutomationAction.Run -> viewModelScope.launch(viewModelDispatcher) {
                // RunTriggering is emitted before the run request, and exactly one of RunFailed,
                // RunStartedAndOpenDetail or RunRejected follows it.
                _effects.emit(AutomationEffect.RunTriggering)
                when (val result = repository.run(action.taskId)) {
                    AutomationRunResult.Failure -> _effects.emit(AutomationEffect.RunFailed)
                    is AutomationRunResult.Success -> _effects.emit(
                        AutomationEffect.RunStartedAndOpenDetail(
                            taskId = action.taskId,
                            taskIndex = repository.state.value.tasks
                                .indexOfFirst { task -> task.id == action.taskId }
                                .coerceAtLeast(0),
                            chatSessionId = result.chatSessionId,
                            taskName = repository.state.value.tasks
                                .firstOrNull { task -> task.id == action.taskId }
                                ?.name,
                        )
                    )

                    is AutomationRunResult.BusinessFailure -> _effects.emit(
                        AutomationEffect.RunRejected(
                            result.toErrorPresentation(KmpHostEnvironment)
                        )
                    )
                }
            }

            is AutomationAction.Delete -> viewModelScope.launch(viewModelDispatcher) {
                // Emits DeleteSucceeded or DeleteFailed from the repository's Boolean result.
                _effects.emit(
                    if (repository.delete(action.taskId)) {
                        AutomationEffect.DeleteSucceeded
                    } else {
                        AutomationEffect.DeleteFailed
                    }
                )
            }
        }
    }

    /**
     * Only a failed conversation open emits RunStarted; a successful open emits nothing.
     */
    fun reportConversationOpenResult(opened: Boolean) {
        if (!opened) {
            viewModelScope.launch(viewModelDispatcher) {
                _effects.emit(AutomationEffect.RunStarted)
            }
        }
    }

    /**
     * Edits neither scroll nor refresh; for a new task the scroll revision is bumped at once,
     * before the refresh, and the refresh result is not checked, so no LoadFailed or page tracking
     * follows it.
     */
    fun onFormSubmissionSucceeded(isEdit: Boolean) {
        if (isEdit) return
        scrollToTopRevision.value += 1
        viewModelScope.launch(viewModelDispatcher) {
            repository.refresh()
        }
    }

    /**
     * isTemplate is true only when the result is template-eligible, the page has no task ids and
     * some templates are already loaded; for example, an empty first page with three loaded
     * templates counts as a template view, but an empty page before any templates load does not.
     */
    private fun trackPageLoad(result: AutomationGetResult.Success) {
        tracker.trackPageView(
            taskIds = result.taskIds,
            isTemplate = result.templateEligible && result.taskIds.isEmpty() && repository.state.value.templates.isNotEmpty(),
        )
    }

    /**
     * Passes the id straight to the repository, which handles a delete that happened elsewhere.
     */
    fun confirmExternalDelete(taskId: String) {
        repository.confirmExternalDelete(taskId)
    }

    /**
     * Closes the repository before the base cleanup runs.
     */
    override fun onCleared() {
        repository.close()
        super.onCleared()
    }
}

/**
 * Returns whichever interval field matches the selected unit, e.g. Hours returns intervalHours and
 * ignores the other two.
 */
internal val AutomationFormState.intervalValue: Long
    get() =
        when (intervalUnit) {
            AutomationIntervalUnit.Minutes -> intervalMinutes
            AutomationIntervalUnit.Hours -> intervalHours
            AutomationIntervalUnit.Days -> intervalDays
        }

/**
 * Builds a five-field cron string of the form minute, hour, day of month, month, day of week. For
 * example, Daily at hour 9 and minute 30 gives "30 9 * * *".
 */
internal fun AutomationFormState.withBuiltCron(): AutomationFormState {
    // Cron day names indexed by the form's weekly day index (0 = Monday).
    val weekDays = listOf("MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN")
    return when (repeatType) {
        // Leaves the month and weekday fields as wildcards, so this fires every day.
        AutomationRepeatType.Daily -> copy(cron = "$timeMinute $timeHour * * *")

        // Indices are sorted before mapping, so weeklyDays [4, 0] gives "MON,FRI"; an index
        // outside 0..6 throws IndexOutOfBoundsException.
        AutomationRepeatType.Weekly ->
            copy(
                cron =
                    "$timeMinute $timeHour * * ${weeklyDays.sorted().joinToString(",") { weekDays[it] }}",
            )

        // Pins the day of month, e.g. monthlyDay 15 at hour 8 and minute 0 gives "0 8 15 * *".
        AutomationRepeatType.Monthly -> copy(cron = "$timeMinute $timeHour $monthlyDay * *")

        AutomationRepeatType.Interval ->
            when (intervalUnit) {
                AutomationIntervalUnit.Minutes -> copy(cron = "*/$intervalMinutes * * * *")
                AutomationIntervalUnit.Hours -> copy(cron = "$timeMinute */$intervalHours * * *")
                AutomationIntervalUnit.Days -> copy(cron = "$timeMinute $timeHour */$intervalDays * *")
            }

        // Custom and unavailable schedules keep whatever cron the state already holds.
        AutomationRepeatType.Custom,
        AutomationRepeatType.Unavailable,
        -> copy(cron = cron)
    }
}

/**
 * Schedules that are neither EveryDays nor EveryMinutes, including daily, weekly and non-interval
 * ones, fall back to Hours.
 */
internal fun AutomationCronSchedule.toIntervalUnit(): AutomationIntervalUnit =
    when (this) {
        is AutomationCronSchedule.EveryDays -> AutomationIntervalUnit.Days
        is AutomationCronSchedule.EveryMinutes -> AutomationIntervalUnit.Minutes
        else -> AutomationIntervalUnit.Hours
    }

/**
 * All three Every* schedules map to Interval; the unit is chosen separately by toIntervalUnit.
 */
internal fun AutomationCronSchedule.toRepeatType(): AutomationRepeatType =
    when (this) {
        is AutomationCronSchedule.Daily -> AutomationRepeatType.Daily
        is AutomationCronSchedule.Weekly -> AutomationRepeatType.Weekly
        is AutomationCronSchedule.Monthly -> AutomationRepeatType.Monthly
        is AutomationCronSchedule.EveryMinutes -> AutomationRepeatType.Interval
        is AutomationCronSchedule.EveryHours,
        is AutomationCronSchedule.EveryDays,
        -> AutomationRepeatType.Interval
        // Custom and Unavailable are objects, so they are matched by equality instead of with is.
        AutomationCronSchedule.Custom -> AutomationRepeatType.Custom
        AutomationCronSchedule.Unavailable -> AutomationRepeatType.Unavailable
    }

/**
 * The prompt is parsed from the task's prompt template with its description as the fallback (empty
 * when null), and the pending flags come from set membership, so a task id in togglePendingTaskIds
 * shows as toggle-pending on its row only.
 */
internal fun AutomationState.toUiState(scrollRevision: Long): AutomationUiState =
    AutomationUiState(
        tasks =
            tasks.map { task ->
                AutomationTaskUiItem(
                    id = task.id,
                    name = task.name,
                    mode = task.mode,
                    prompt =
                        AutomationPromptDocument
                            .parse(task.promptTemplate, task.description.orEmpty())
                            .readOnlyPresentation,
                    enabled = task.enabled,
                    schedule = task.schedule,
                    pending = task.id in pendingTaskIds,
                    togglePending = task.id in togglePendingTaskIds,
                )
            },
        nextPageToken = nextPageToken,
        hasLoadedFirstPage = hasLoadedFirstPage,
        isLoadingFirstPage = isLoadingFirstPage,
        isRefreshing = isRefreshing,
        isLoadingNextPage = isLoadingNextPage,
        nextPageFailed = nextPageFailed,
        templates =
            templates.map { template ->
                AutomationTemplateUiItem(
                    id = template.id,
                    name = template.name,
                    description = template.description,
                    iconUrl = template.iconUrl,
                )
            },
        hasLoadedTemplates = hasLoadedTemplates,
        isLoadingTemplates = isLoadingTemplates,
        scrollToTopRevision = scrollRevision,
    )

// Saturates at Long.MAX_VALUE instead of overflowing.
internal fun Long.safeIncrement(): Long = if (this == Long.MAX_VALUE) this else this + 1L
