/*
 * Builds the home task list's state by combining the task domain repository's state with the
 * selected filter, search mode and search results, projecting them through one
 * TaskProjectionSession into a TaskListUiState. Inputs arrive from the repository's state flow,
 * from websocket pushes that are passed on to the repository, from the device catalog stream
 * filtered to the current account, and from connectivity changes. Search waits out a short
 * debounce, then queries the server and falls back to cached conversations, and its results feed
 * the same UI state. The listeners registered in init are removed in onCleared, and every
 * coroutine runs in viewModelScope, so all of them end with the ViewModel.
 */
package com.bytedance.trae.home.solo.task

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bytedance.trae.conversation.CliListRepository
import com.bytedance.trae.home.R
import com.bytedance.trae.im.service.Cli
import com.bytedance.trae.im.service.Conversation
import com.bytedance.trae.im.service.IMService
import com.bytedance.trae.kmp.home.setting.account.model.AccountSessionState
import com.bytedance.trae.kmp.home.setting.data.DefaultNotificationRepository
import com.bytedance.trae.kmp.home.setting.scope.AndroidAccountKmpRuntime
import com.bytedance.trae.kmp.home.tasks.TaskConversationMutationResult
import com.bytedance.trae.kmp.home.tasks.TaskDomainRepository
import com.bytedance.trae.kmp.home.tasks.TaskDomainState
import com.bytedance.trae.kmp.home.tasks.TaskExecutionStatus
import com.bytedance.trae.kmp.home.tasks.TaskListItem as DomainTaskListItem
import com.bytedance.trae.kmp.home.tasks.TaskListItemKind
import com.bytedance.trae.kmp.home.tasks.TaskProjectQuickCreateResolver
import com.bytedance.trae.kmp.home.tasks.TaskProjectionSession
import com.bytedance.trae.kmp.home.tasks.TaskSourceFilter
import com.bytedance.trae.kmp.home.tasks.TaskViewMode
import com.bytedance.trae.kmp.host.KmpHostEnvironment
import com.bytedance.trae.kmp.network.AndroidKmpHttpClientFactory
import com.bytedance.trae.login.api.IAccountStatusListener
import com.bytedance.trae.network.FrontierSwitchConfig
import com.bytedance.trae.network.HubNetMessageListener
import com.bytedance.trae.login.api.ILoginService
import com.bytedance.trae.utils.logger.FLogger
import com.google.gson.Gson
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The home task list's state, shared by the Activity's fragments: the task domain's conversations
 * and automations projected for the selected filter and view mode, plus search and network state.
 */
class TaskViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Taken from the account runtime at construction; its state flow drives loadError,
     * taskListUiState, polling and the side-effect collector, and every pin, rename, delete,
     * search and preference change goes through it.
     */
    internal val taskDomainRepository: TaskDomainRepository = AndroidAccountKmpRuntime.requireTaskDomainRepository()

    /** The account's unread site messages, for the dot on the avatar. */
    private val notificationRepository = DefaultNotificationRepository(AndroidKmpHttpClientFactory.get(), KmpHostEnvironment)

    /** The signed-in account (or none) with its unread count: the title bar's avatar and dot. */
    val accountWithUnread: Flow<Pair<AccountSessionState, Int>> =
        combine(AndroidAccountKmpRuntime.sessionState(), notificationRepository.unreadCount, ::combineAccountWithUnread)

    /**
     * A single session for the ViewModel's life, so buildUiState projects every state through the
     * same instance.
     */
    private val projectionSession = TaskProjectionSession()

    /**
     * Starts at All, the same filter that taskListUiState's initial value is built with, so the
     * first combined emission matches it.
     */
    internal val _selectedFilter = MutableStateFlow<FilterOption>(FilterOption.All)
    val selectedFilter: StateFlow<FilterOption> = _selectedFilter.asStateFlow()

    /**
     * Starts false and is never set in this class; it is internal, so other code of the package
     * can change it.
     */
    internal val _contentReady = MutableStateFlow(false)
    val contentReady: StateFlow<Boolean> = _contentReady.asStateFlow()

    /**
     * Holds only the connectivity half of loadError: the collector in init writes true while there
     * is no network.
     */
    internal val _loadError = MutableStateFlow(false)

    /** Set while offline, and while every source failed to load. */
    val loadError: StateFlow<Boolean> = combine(_loadError, taskDomainRepository.state) { offline, state ->
        offline || state.showAllSourcesFailed
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Has no replay, so a toast emitted while nothing collects is lost; the buffer of 8 lets up to
     * eight toasts queue behind a slow collector before emit suspends.
     */
    internal val _toastMessage = MutableSharedFlow<Int>(extraBufferCapacity = 8)
    val toastMessage: SharedFlow<Int> = _toastMessage.asSharedFlow()

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    private val _isSearchMode = MutableStateFlow(false)
    val isSearchMode: StateFlow<Boolean> = _isSearchMode.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _isSearchLoading = MutableStateFlow(false)
    val isSearchLoading: StateFlow<Boolean> = _isSearchLoading.asStateFlow()

    private val _searchResults = MutableStateFlow<List<TaskModel>>(emptyList())
    val searchResults: StateFlow<List<TaskModel>> = _searchResults.asStateFlow()

    internal var lastAllSourcesFailed = false
    internal var isFirstLoadCompleted = false

    /** A 401 from the conversation list signs the account's task list out. */
    internal val conversationAuthFailureHandler = TaskConversationAuthFailureHandler(
        interceptorEnabled = { false },
        forceLogout = { taskDomainRepository.logout() },
    )

    /**
     * Rebuilt whenever the repository state, filter, search mode or search results change; the
     * query alone does not rebuild it until its results land. It is Eagerly shared and seeded
     * synchronously from the current repository state with the same defaults the source flows
     * start with, so collectors get a full state at once.
     */
    val taskListUiState: StateFlow<TaskListUiState> = combine(
        taskDomainRepository.state,
        _selectedFilter,
        _isSearchMode,
        _searchResults,
    ) { state, filter, searchMode, results ->
        buildUiState(state, filter, searchMode, results)
    }.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        buildUiState(taskDomainRepository.state.value, FilterOption.All, false, emptyList()),
    )

    /** The server's pushes over the app's websocket: conversation, scheduled-task and device changes. */
    private val pushListener = object : HubNetMessageListener {
        // Only the three device protos trigger a refresh job here; every message, whatever its
        // proto, then goes to both repository apply calls, which decide for themselves whether it
        // concerns them.
        override fun onMessage(proto: Int, data: String, isConsecutiveSeq: Boolean) {
            when (proto) {
                IMService.PROTO_CLI_STATUS -> CliStatusRefreshJob(this@TaskViewModel).run()
                // A payload that fails to parse, or parses to null, skips the register job, but
                // the message still reaches the repository calls below.
                IMService.PROTO_CLI_REGISTER -> runCatching { Gson().fromJson(data, IMService.CliRegisterPayload::class.java) }
                    .getOrNull()?.let { CliRegisterRefreshJob(it, this@TaskViewModel).run() }
                IMService.PROTO_CLI_UNBIND -> CliUnbindRefreshJob(this@TaskViewModel).run()
            }
            taskDomainRepository.applyConversationPush(proto, data)
            taskDomainRepository.applyScheduledTaskPush(proto, data)
        }
    }

    /** Signing in or out switches the task list to the new account. */
    private val accountListener = IAccountStatusListener { _, _ -> activateCurrentAccount() }

    /** The signed-in account whose device catalog the runtime publishes, and its devices by id (names for the filters). */
    private var accountId: String? = null
    /**
     * Replaced whole by applyDevices; deviceFilters looks names up here, and a CLI that has no
     * entry gets a null name.
     */
    private var devices: Map<String, Cli> = emptyMap()

    /**
     * Lets startPollingIfNeeded keep at most one poll loop alive.
     */
    private var pollingJob: Job? = null
    /**
     * Cancelled at each new query, so only the latest query's results are ever written.
     */
    private var searchJob: Job? = null

    init {
        // The repository above came from the runtime with the current account already synced: a
        // second sync before its snapshot loads would restart the activation without the migrated
        // view mode.
        accountId = loginService()?.accountInfo?.userId?.takeIf { it.isNotBlank() }
        // The filter reads accountId on every update, so once activateCurrentAccount changes it,
        // catalogs of the previous account are dropped; without a signed-in user it stays null and
        // passes only updates whose accountId is null.
        viewModelScope.launch {
            CliListRepository.getInstance().cliCatalogUpdates
                .filter { it.accountId == accountId }
                .map { it.clis }
                .collect(CliCacheCollector(this@TaskViewModel))
        }
        // Loads the unread count for the avatar dot once at start.
        viewModelScope.launch { notificationRepository.refresh() }
        loginService()?.registerAccountStatusChangeListener(accountListener, false)
        // The listener list is global and holds a reference to this ViewModel until onCleared
        // removes it.
        FrontierSwitchConfig.messageListeners.add(pushListener)
        viewModelScope.launch { taskDomainRepository.state.collect(TaskDomainSideEffectCollector(this@TaskViewModel)) }
        // callbackFlow is cold, so each of the two collectors below registers its own network
        // callback and gets its own initial value.
        val network = networkState(application)
        viewModelScope.launch {
            // Offline sets loadError at once, whatever the repository reports.
            network.collect { connected -> _loadError.value = !connected }
        }
        // Coming back online reloads the list; the first value is the state at start.
        viewModelScope.launch { NetworkStateFilterFlow(network.drop(1)).collect(NetworkStateCollector(this@TaskViewModel)) }
    }

    /**
     * The viewModelScope coroutines are cancelled by super.onCleared, which also unregisters the
     * network callbacks through awaitClose.
     */
    override fun onCleared() {
        FrontierSwitchConfig.messageListeners.remove(pushListener)
        loginService()?.unregisterAccountStatusChangeListener(accountListener)
        super.onCleared()
    }

    /**
     * Activates the account runtime for the signed-in account: its task domain and device catalog
     * (whose refresh the runtime starts); without an account it signs both out.
     */
    fun activateCurrentAccount() {
        // Updated before the sync, so catalog updates published for the new account pass the
        // filter in init.
        accountId = loginService()?.accountInfo?.userId?.takeIf { it.isNotBlank() }
        AndroidAccountKmpRuntime.syncCurrentAccount()
        viewModelScope.launch { notificationRepository.refresh() }
    }

    /** Reloads the account's device catalog; what it loads reaches [applyDevices]. */
    fun loadDevices() {
        // The returned result is not used here; catalogs reach applyDevices only through the flow
        // collected in init.
        viewModelScope.launch { CliListRepository.getInstance().refreshClisResult() }
    }

    /** The account's devices as the server listed them (the runtime publishes them to the task domain): their names. */
    fun applyDevices(clis: List<Cli>) {
        // CLIs without an id are dropped; if two share an id, associateBy keeps the later one.
        devices = clis.filter { it.id != null }.associateBy { it.id!! }
    }

    /**
     * Null when no login service is registered; callers use ?. and then act as if no account is
     * signed in.
     */
    private fun loginService(): ILoginService? = ServiceManager.get().getService(ILoginService::class.java)

    fun loadTasks() {
        // Returns at once without tracking completion, unlike forceLoadTasks; polling and
        // reconnection call it.
        taskDomainRepository.refresh()
    }

    /** Pull to refresh: starts (or joins) a full refresh and shows the spinner until it ends. */
    fun forceLoadTasks() {
        viewModelScope.launch {
            _isRefreshing.value = true
            // finally clears the spinner even when the refresh throws or the coroutine is
            // cancelled.
            try {
                taskDomainRepository.refreshAndAwaitCompletion()
            } finally {
                _isRefreshing.value = false
            }
        }
    }

    fun selectFilter(option: FilterOption) {
        _selectedFilter.value = option
    }

    internal fun toSharedSourceFilter(option: FilterOption): TaskSourceFilter = when (option) {
        FilterOption.All -> TaskSourceFilter.All
        FilterOption.Cloud -> TaskSourceFilter.Cloud
        is FilterOption.Device -> TaskSourceFilter.Device(option.cliId)
    }

    /** The chosen layout is a task preference: the repository keeps it for the account across starts. */
    fun selectViewMode(mode: TaskListViewMode) {
        // Read-modify-write of the current preferences: only viewMode changes, and the other
        // preference fields are kept as they are.
        val preferences = taskDomainRepository.state.value.preferences
        taskDomainRepository.updatePreferences(
            preferences.copy(viewMode = if (mode == TaskListViewMode.PROJECT) TaskViewMode.Project else TaskViewMode.Task),
        )
    }

    /** Expands or collapses a group of the project view; the account keeps the choice with its preferences. */
    fun toggleGroup(group: TaskProjectGroup) {
        val preferences = taskDomainRepository.state.value.preferences
        taskDomainRepository.updatePreferences(
            if (group.type == TaskProjectGroupType.PINNED) {
                preferences.copy(isPinnedGroupExpanded = !preferences.isPinnedGroupExpanded)
            } else if (group.groupToken in preferences.expandedGroupTokens) {
                preferences.copy(expandedGroupTokens = preferences.expandedGroupTokens - group.groupToken)
            } else {
                preferences.copy(expandedGroupTokens = preferences.expandedGroupTokens + group.groupToken)
            },
        )
    }

    /** Where a new task of a project group starts: its latest conversation, or a fresh project context. */
    fun quickCreatePlan(group: TaskProjectGroup): TaskProjectQuickCreateLaunchPlan? {
        // Resolves against the current state and selected filter; null means the group offers no
        // target, and then no plan is returned.
        val target = TaskProjectQuickCreateResolver.resolve(
            taskDomainRepository.state.value,
            toSharedSourceFilter(_selectedFilter.value),
            group.groupToken,
            null,
        ) ?: return null
        return TaskProjectQuickCreateLaunchPlanResolver.resolve(group, target)
    }

    fun setSearchMode(enabled: Boolean) {
        _isSearchMode.value = enabled
        // Leaving search clears the query, which cancels any running search and empties the
        // results.
        if (!enabled) updateSearchQuery("")
    }

    /** Searches the server for the query; when that fails, the conversations already loaded are searched. */
    fun updateSearchQuery(query: String) {
        _searchQuery.value = query
        // Cancelling here also stops a job still in its debounce delay, so typing "a" then "ab"
        // within 300 ms sends only the "ab" request.
        searchJob?.cancel()
        val keyword = query.trim()
        // A blank query such as "  " trims to empty: results clear and no request is made.
        if (keyword.isEmpty()) {
            _isSearchLoading.value = false
            _searchResults.value = emptyList()
            return
        }
        _isSearchLoading.value = true
        searchJob = viewModelScope.launch {
            delay(SEARCH_DEBOUNCE_MS)
            // A null server page falls back to searching the conversations already held locally.
            val page = taskDomainRepository.searchConversations(keyword, SEARCH_PAGE_SIZE, 0)
                ?: taskDomainRepository.searchCachedConversations(keyword, emptyMap())
            _searchResults.value = page.items
                .distinctBy { it.conversationId }
                .mapNotNull { item -> taskDomainRepository.conversationById(item.conversationId)?.let(::conversationTaskModel) }
            _isSearchLoading.value = false
        }
    }

    /** A device filter for each CLI of the account's catalog. */
    fun deviceFilters(): List<FilterOption.Device> =
        taskDomainRepository.state.value.clis.values.map { FilterOption.Device(it.id, devices[it.id]?.name) }

    fun setPinned(task: TaskModel, pinned: Boolean) {
        viewModelScope.launch { PerformPinActionJob(task, this@TaskViewModel, pinned).run() }
    }

    fun renameTask(task: TaskModel, title: String) {
        viewModelScope.launch {
            // Any result other than Success shows the failure toast; the list itself changes
            // through the repository's state.
            val result = taskDomainRepository.renameConversation(task.id, title)
            _toastMessage.emit(
                if (result is TaskConversationMutationResult.Success) R.string.solo_toast_rename_success else R.string.solo_toast_rename_failed,
            )
        }
    }

    fun deleteTask(task: TaskModel) {
        viewModelScope.launch {
            val result = taskDomainRepository.deleteConversationRemote(task.id)
            _toastMessage.emit(
                if (result is TaskConversationMutationResult.Success) R.string.solo_toast_delete_success else R.string.solo_toast_delete_failed,
            )
        }
    }

    /**
     * Looks only at the current state and never fetches; null when the session is not loaded.
     */
    fun getConversationByCliConversationId(sessionId: String): Conversation? =
        taskDomainRepository.conversationBySession(sessionId)?.toAndroidConversation()

    /** Finds the conversation of a chat session, fetching it when the list lacks it. */
    fun resolveConversationByCliConversationId(sessionId: String, callback: (Conversation?) -> Unit) {
        // The callback runs in viewModelScope, so it is never called if the ViewModel is cleared
        // before the lookup finishes.
        viewModelScope.launch { callback(taskDomainRepository.resolveConversationBySession(sessionId)?.toAndroidConversation()) }
    }

    /** Prepares a listed conversation for opening (its full detail), then hands it on; null when it is gone. */
    fun resolveConversationById(id: String, callback: (Conversation?) -> Unit) {
        viewModelScope.launch { callback(taskDomainRepository.resolveConversationById(id)?.toAndroidConversation()) }
    }

    internal fun pinSuccessString(pinned: Boolean): Int =
        if (pinned) R.string.solo_toast_pin_success else R.string.solo_toast_unpin_success

    internal fun pinFailureString(pinned: Boolean): Int =
        if (pinned) R.string.solo_toast_pin_failed else R.string.solo_toast_unpin_failed

    internal fun reportFirstLoadEvent(count: Int) {
        FLogger.i(TAG, "task list first load: $count conversations")
    }

    /** While a task is running or waiting, the list reloads every few seconds until none is. */
    internal fun startPollingIfNeeded() {
        // Returns early when a loop is already running or when nothing is active.
        if (pollingJob?.isActive == true || !hasActiveTask()) return
        pollingJob = viewModelScope.launch {
            // Re-reads the state on each pass: it waits 5 s, reloads, and stops at the first check
            // that finds nothing running.
            while (hasActiveTask()) {
                delay(POLL_INTERVAL_MS)
                loadTasks()
            }
        }
    }

    private fun hasActiveTask(): Boolean =
        TaskDomainStateItems.active(taskDomainRepository.state.value)

    private fun buildUiState(
        state: TaskDomainState,
        filter: FilterOption,
        searchMode: Boolean,
        results: List<TaskModel>,
    ): TaskListUiState {
        // The filtered items are projected once; the view mode picks the list or project
        // projection, while the project projection is always passed for tracking.
        val snapshot = projectionSession.project(state, toSharedSourceFilter(filter))
        val viewMode = state.preferences.viewMode
        return TaskListStateFactory.createFromSharedProjection(
            projection = snapshot.projection(viewMode),
            trackingProjection = snapshot.projectProjection,
            tasksByIdentity = snapshot.filteredItems.associate { it.identity to it.toTaskModel() },
            filter = filter,
            isSearchMode = searchMode,
            preferences = TaskListPreferences(
                viewMode = if (viewMode == TaskViewMode.Project) TaskListViewMode.PROJECT else TaskListViewMode.TASK,
                expandedGroupTokens = state.preferences.expandedGroupTokens,
                isPinnedGroupExpanded = state.preferences.isPinnedGroupExpanded,
            ),
            searchTasks = results,
        )
    }

    private fun DomainTaskListItem.toTaskModel(): TaskModel {
        // An automation's id is its identity; a conversation's id is its conversation id, falling
        // back to the identity when the item has no conversation.
        val isAutomation = kind == TaskListItemKind.Automation
        return TaskModel(
            id = if (isAutomation) identity else conversation?.id ?: identity,
            identity = identity,
            title = title,
            isAutomation = isAutomation,
            isPinned = isPinned,
            cliId = cliId,
            cliType = cliType,
            mode = mode,
            updatedAt = updatedAt,
            executionStatus = executionStatus,
            conversation = conversation,
            definition = definition,
        )
    }

    /**
     * Used for search hits: executionStatus is always Normal and no definition is set, so search
     * rows never show a running state.
     */
    private fun conversationTaskModel(conversation: com.bytedance.trae.kmp.home.tasks.TaskConversation) = TaskModel(
        id = conversation.id,
        identity = "conversation:${conversation.id}",
        title = conversation.title,
        isAutomation = false,
        isPinned = conversation.isPinned,
        cliId = conversation.cliId,
        cliType = conversation.cliType,
        mode = conversation.mode,
        updatedAt = conversation.updatedAt,
        executionStatus = TaskExecutionStatus.Normal,
        conversation = conversation,
    )

    /** The device's connectivity: the current state, then each change. */
    private fun networkState(context: Context): Flow<Boolean> = callbackFlow {
        // Without a ConnectivityManager the flow emits false once and no callback is registered,
        // so the list stays marked offline.
        val manager = context.getSystemService(ConnectivityManager::class.java)
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                trySend(true)
            }

            override fun onLost(network: Network) {
                trySend(false)
            }
        }
        // The initial value is sent before registering, so collectors know the state before the
        // first change arrives.
        trySend(manager?.activeNetwork != null)
        manager?.registerDefaultNetworkCallback(callback)
        // Unregisters when the collector is cancelled, so the callback is removed along with
        // viewModelScope.
        awaitClose { manager?.unregisterNetworkCallback(callback) }
    }

    private object TaskDomainStateItems {
        /**
         * True if any hidden execution is running, or if any conversation's latest status reads
         * "running" in any letter case, e.g. "RUNNING".
         */
        fun active(state: TaskDomainState): Boolean =
            state.hiddenExecutions.values.any { it.isRunning } ||
                state.conversations.values.any { it.latestTaskStatus.equals("running", ignoreCase = true) }
    }

    companion object {
        private const val TAG = "TaskViewModel"
        /**
         * Search waits 300 ms after the last keystroke and asks for the first page of 20; polling
         * repeats every 5 s.
         */
        private const val SEARCH_DEBOUNCE_MS = 300L
        private const val SEARCH_PAGE_SIZE = 20
        private const val POLL_INTERVAL_MS = 5_000L
    }
}
