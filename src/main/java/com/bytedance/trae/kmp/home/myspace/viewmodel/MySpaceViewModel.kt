/*
 * Backs a library screen by merging the selected tab, view mode, search flags, repository
 * snapshot, refresh flag and open menu into one MySpaceUiState flow. User input arrives as
 * MySpaceAction values through onAction and becomes repository loads, tracker events and one-shot
 * MySpaceEffect values sent on a buffered channel. Alongside, it keeps a reference-counted map of
 * prepared thumbnail images and publishes their states in artifactImageStates. The repository is
 * built from viewModelScope as a property, and the first page loads in init. After close(), which
 * onCleared calls, image retains are ignored and leases are released.
 */
package com.bytedance.trae.kmp.home.myspace.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactImageUiState
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactPrepareRequest
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactPrepareResult
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactPreparer
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactResourceLease
import com.bytedance.trae.kmp.artifacts.artifact.PreparedArtifact
import com.bytedance.trae.kmp.artifacts.html.HtmlArtifactShareSource
import com.bytedance.trae.kmp.artifacts.html.HtmlArtifactShareTarget
import com.bytedance.trae.kmp.home.myspace.data.DefaultMySpaceRepository
import com.bytedance.trae.kmp.home.myspace.data.MySpaceArtifact
import com.bytedance.trae.kmp.home.myspace.data.MySpaceMutationTarget
import com.bytedance.trae.kmp.home.myspace.data.MySpaceRepository
import com.bytedance.trae.kmp.home.myspace.data.MySpaceSearchSnapshot
import com.bytedance.trae.kmp.home.myspace.data.MySpaceSnapshot
import com.bytedance.trae.kmp.home.myspace.data.MySpaceTabSnapshot
import com.bytedance.trae.kmp.home.myspace.tracking.MySpaceLibraryClickAction
import com.bytedance.trae.kmp.home.myspace.tracking.MySpaceLibraryResultAction
import com.bytedance.trae.kmp.home.myspace.tracking.MySpaceResultStatus
import com.bytedance.trae.kmp.home.myspace.tracking.MySpaceTracker
import com.bytedance.trae.kmp.host.KmpHostEnvironment
import com.bytedance.trae.kmp.network.KmpHttpClient
import com.bytedance.trae.kmp.settings.KmpFeatureCapabilities
import com.bytedance.trae.kmp.settings.KmpFeatureCapability
import com.bytedance.trae.kmp.storage.KmpKeyValueStorage
import com.bytedance.trae.kmp.storage.KmpKeyValueStore
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update

/**
 * Both public constructors delegate here. The repository factory receives viewModelScope when the
 * repository property is initialised, so work the repository launches in that scope is cancelled
 * with the view model.
 */
class MySpaceViewModel private constructor(
    repositoryFactory: (CoroutineScope) -> MySpaceRepository,
    private val artifactPreparer: ArtifactPreparer,
    private val keyValueStore: KmpKeyValueStore = KmpKeyValueStorage,
    private val searchDebounceMillis: Long = SEARCH_DEBOUNCE_MILLIS,
    internal val tracker: MySpaceTracker = MySpaceTracker("task_list"),
) : ViewModel() {
    /**
     * Wraps an existing repository and ignores the scope. With the default
     * MissingArtifactPreparer, every thumbnail request ends in the Failed state.
     */
    constructor(
        repository: MySpaceRepository,
        artifactPreparer: ArtifactPreparer = MissingArtifactPreparer,
        keyValueStore: KmpKeyValueStore = KmpKeyValueStorage,
        searchDebounceMillis: Long = SEARCH_DEBOUNCE_MILLIS,
        tracker: MySpaceTracker = MySpaceTracker("task_list"),
    ) : this(
        repositoryFactory = { repository },
        artifactPreparer = artifactPreparer,
        keyValueStore = keyValueStore,
        searchDebounceMillis = searchDebounceMillis,
        tracker = tracker,
    )

    /**
     * Builds a DefaultMySpaceRepository that runs on repositoryDispatcher and is bound to
     * viewModelScope.
     */
    constructor(
        httpClient: KmpHttpClient,
        artifactPreparer: ArtifactPreparer,
        keyValueStore: KmpKeyValueStore = KmpKeyValueStorage,
        repositoryDispatcher: CoroutineDispatcher = Dispatchers.Default,
        searchDebounceMillis: Long = SEARCH_DEBOUNCE_MILLIS,
        tracker: MySpaceTracker = MySpaceTracker("task_list"),
    ) : this(
        repositoryFactory = { scope ->
            DefaultMySpaceRepository(httpClient, scope, repositoryDispatcher)
        },
        artifactPreparer = artifactPreparer,
        keyValueStore = keyValueStore,
        searchDebounceMillis = searchDebounceMillis,
        tracker = tracker,
    )
    /**
     * Properties initialise in declaration order, so the repository exists before the init block
     * below reads repository.snapshot and loads the first page.
     */
    internal val repository = repositoryFactory(viewModelScope)
    internal val selectedTab = MutableStateFlow(MySpaceTab.Cloud)
    /**
     * Restored from keyValueStore when the view model is built. Missing or unrecognised stored
     * values fall back to Grid.
     */
    private val selectedViewMode = MutableStateFlow(readViewMode())
    internal val isSearchActive = MutableStateFlow(false)
    internal val searchQuery = MutableStateFlow("")
    internal val isRefreshing = MutableStateFlow(false)
    private val menu = MutableStateFlow<MySpaceMenuState?>(null)
    /**
     * Read only once, here. Both the initial UI state and share() use this fixed value.
     */
    internal val htmlShareEnabled = KmpFeatureCapabilities.isEnabled(
        KmpFeatureCapability.HtmlShare,
    )
    /**
     * Holds the state shown until the combined flow in init emits. Its available tabs depend on
     * the host environment.
     */
    private val _state = MutableStateFlow(
        MySpaceUiState(
            availableTabs = availableTabs(),
            viewMode = selectedViewMode.value,
            htmlShareEnabled = htmlShareEnabled,
        ),
    )
    val state: StateFlow<MySpaceUiState> = _state.asStateFlow()
    private val _artifactImageStates = MutableStateFlow<Map<String, ArtifactImageUiState>>(emptyMap())
    val artifactImageStates: StateFlow<Map<String, ArtifactImageUiState>> =
        _artifactImageStates.asStateFlow()
    /**
     * send suspends when the buffer is full, but trySend, which most actions use, drops the effect
     * instead. receiveAsFlow hands each effect to only one collector.
     */
    internal val effectsChannel = Channel<MySpaceEffect>(Channel.BUFFERED)
    val effects: Flow<MySpaceEffect> = effectsChannel.receiveAsFlow()
    /**
     * Maps an artifact id to its single live image entry. An entry stays here until its retain
     * count reaches zero, it is replaced by a different request, or close() runs.
     */
    private val artifactImages = mutableMapOf<String, ArtifactImageEntry>()
    /**
     * Together with the two maps below, this memoises thumbnailRequests. close() clears all three.
     */
    private var cachedThumbnailArtifacts: List<MySpaceArtifact>? = null
    private var cachedThumbnailSources: Map<String, ThumbnailRequestSource> = emptyMap()
    private var cachedThumbnailRequests: Map<String, ArtifactPrepareRequest> = emptyMap()
    private var searchDebounceJob: Job? = null
    /**
     * Holds the trimmed query most recently sent to the repository and suppresses resending it. It
     * is cleared on ActivateSearch, on a blank query, on exit and after a failed search, so the
     * same text can be submitted again.
     */
    private var lastSubmittedSearchQuery: String? = null
    /**
     * Set once a debounced search is actually submitted. exitSearch checks it to decide whether
     * the Cloud baseline must be reloaded.
     */
    private var hasSubmittedSearchInSession = false
    /**
     * Set only by close() and never reset.
     */
    private var closed = false
    /**
     * Lets selectTab emit LoadFailed only for the first visit to MySpaceTab.Lark. Later failed
     * loads on that tab stay silent there.
     */
    private var hasEnteredLarkTab = false

    init {
        // Rebuilds the UI state whenever any of the source flows changes.
        viewModelScope.launch {
            // Passing _state as the collector writes every combined value straight into the state
            // flow. The array order lists the sources that trigger a rebuild, and the coroutine
            // lives until viewModelScope is cancelled.
            MySpaceCombinedFlow(
                arrayOf(selectedTab, selectedViewMode, isSearchActive, searchQuery, repository.snapshot, isRefreshing, menu),
                this@MySpaceViewModel,
            ).collect(_state)
        }
        // The page view is tracked once, with Success or Fail taken from this first load. A
        // failure also queues LoadFailed with a suspending send, so the effect is not dropped.
        viewModelScope.launch {
            val loaded = repository.loadFirstPage()
            tracker.trackLibraryPageView(
                tab = selectedTab.value,
                viewMode = selectedViewMode.value,
                resultStatus = if (loaded) MySpaceResultStatus.Success else MySpaceResultStatus.Fail,
            )
            if (!loaded) {
                effectsChannel.send(MySpaceEffect.LoadFailed)
            }
        }
    }

    /**
     * Reference-counts image preparation per id. A retain with an equal request only bumps the
     * count: two cells retaining id "a" with the same request give a count of 2, and one release
     * leaves 1. A different request replaces the entry and starts a new prepare job with a count
     * of 1.
     */
    fun retainArtifactImage(id: String, request: ArtifactPrepareRequest) {
        if (closed) return
        val existing = artifactImages[id]
        // Requests are compared with ==, so an equal but separately built request still counts as
        // the same retain.
        if (existing?.request == request) {
            existing.retainCount += 1
            return
        }
        // The old entry's job is cancelled and its lease released before the new entry takes the
        // slot. Any late result from the old job fails the identity check in
        // markArtifactImageReady or markArtifactImageFailed.
        existing?.close()
        val entry = ArtifactImageEntry(request)
        artifactImages[id] = entry
        // Loading is published at once, before prepare starts, so observers see the id
        // immediately.
        _artifactImageStates.update { it + (id to ArtifactImageUiState.Loading) }
        entry.job = viewModelScope.launch {
            val result =
                try {
                    artifactPreparer.prepare(request)
                } catch (cause: CancellationException) {
                    throw cause
                } catch (_: Throwable) {
                    markArtifactImageFailed(id, entry)
                    return@launch
                }
            when (result) {
                is ArtifactPrepareResult.Ready -> when (val artifact = result.artifact) {
                    is PreparedArtifact.LocalFile -> {
                        markArtifactImageReady(id, entry, artifact)
                    }
                }
                is ArtifactPrepareResult.Failed -> markArtifactImageFailed(id, entry)
            }
        }
    }

    /**
     * Builds the request that cells pass back to retainArtifactImage and releaseArtifactImage. A
     * cell must release with an equal request or the release is ignored.
     */
    fun thumbnailRequest(artifact: MySpaceArtifact): ArtifactPrepareRequest =
        artifact.toThumbnailPrepareRequest()

    /**
     * Captures only the fields copied here, so two artifacts that differ elsewhere compare equal
     * for caching.
     */
    private fun thumbnailRequestSource(artifact: MySpaceArtifact): ThumbnailRequestSource =
        ThumbnailRequestSource(
            thumbnailUri = artifact.thumbnailUri,
            fileCategory = artifact.fileCategory,
            version = artifact.version,
            path = artifact.path,
            workspaceRelativePath = artifact.workspaceRelativePath,
            creatorSessionId = artifact.creatorSessionId,
            displayName = artifact.displayName,
            mimeType = artifact.mimeType,
        )

    // Reuses the cached requests while the thumbnail-relevant fields of the artifacts are unchanged.
    internal fun thumbnailRequests(artifacts: List<MySpaceArtifact>): Map<String, ArtifactPrepareRequest> {
        // Fast path: the very same list instance returns the cached map without recomputing
        // anything.
        if (artifacts === cachedThumbnailArtifacts) return cachedThumbnailRequests
        val sources = artifacts.associate { it.id to thumbnailRequestSource(it) }
        // A new list with equal thumbnail fields, such as a reload returning fresh objects with
        // the same data, keeps the same map instance. Only the list reference is remembered.
        if (sources == cachedThumbnailSources) {
            cachedThumbnailArtifacts = artifacts
            return cachedThumbnailRequests
        }
        cachedThumbnailArtifacts = artifacts
        cachedThumbnailSources = sources
        // Any field change rebuilds the whole map. Ids that repeat in the list keep the last
        // artifact's request, as associate does.
        cachedThumbnailRequests =
            artifacts.associate { artifact -> artifact.id to thumbnailRequest(artifact) }
        return cachedThumbnailRequests
    }

    /**
     * Ignored when the id is unknown or the request differs, such as a stale cell releasing after
     * replacement. A count of 2 drops to 1 and returns; a count of 1 drops to 0, closes the entry
     * and removes its published state.
     */
    fun releaseArtifactImage(id: String, request: ArtifactPrepareRequest) {
        val entry = artifactImages[id] ?: return
        if (entry.request != request) return
        entry.retainCount -= 1
        if (entry.retainCount > 0) return
        artifactImages.remove(id)
        entry.close()
        _artifactImageStates.update { states -> states - id }
    }

    /**
     * Handles a Ready image that failed to display. The lease is released, but the entry and its
     * retain count stay, so the caller's later release still balances the count.
     */
    fun onArtifactImageLoadFailed(id: String, request: ArtifactPrepareRequest) {
        val entry = artifactImages[id] ?: return
        if (entry.request != request) return
        entry.releaseLease()
        _artifactImageStates.update { states -> states + (id to ArtifactImageUiState.Failed) }
    }

    /**
     * Reads the current published map, so it returns null for ids never retained or already
     * released.
     */
    internal fun artifactImageState(id: String): ArtifactImageUiState? =
        artifactImageStates.value[id]

    /**
     * Idempotent. It cancels every prepare job, releases every lease and empties all caches and
     * published states. Because closed is never reset, later retains do nothing and later releases
     * find no entry.
     */
    fun close() {
        if (closed) return
        closed = true
        artifactImages.values.forEach(ArtifactImageEntry::close)
        artifactImages.clear()
        cachedThumbnailArtifacts = null
        cachedThumbnailSources = emptyMap()
        cachedThumbnailRequests = emptyMap()
        _artifactImageStates.value = emptyMap()
    }

    /**
     * viewModelScope is cancelled as the view model is cleared, and close() additionally releases
     * the leases that cancellation alone would not.
     */
    override fun onCleared() {
        close()
    }

    /**
     * Takes ownership of the prepared file's lease only if the view model is open, this entry is
     * still the one mapped to the id, and it is still retained. Otherwise the lease is released at
     * once so it is not held with no owner.
     */
    private fun markArtifactImageReady(
        id: String,
        entry: ArtifactImageEntry,
        artifact: PreparedArtifact.LocalFile,
    ) {
        if (closed || artifactImages[id] !== entry || entry.retainCount <= 0) {
            artifact.lease.release()
            return
        }
        // Any lease from an earlier result on the same entry is released before the new one is
        // stored, so an entry holds at most one lease.
        entry.releaseLease()
        entry.lease = artifact.lease
        _artifactImageStates.update { states ->
            states + (
                id to ArtifactImageUiState.Ready(
                    localUri = artifact.localUri,
                    imageFormat = artifact.imageFormat,
                )
            )
        }
    }

    private fun markArtifactImageFailed(id: String, entry: ArtifactImageEntry) {
        // Uses the same guard as the ready path. A stale or released entry leaves the published
        // state unchanged.
        if (closed || artifactImages[id] !== entry || entry.retainCount <= 0) return
        entry.releaseLease()
        _artifactImageStates.update { states -> states + (id to ArtifactImageUiState.Failed) }
    }

    /**
     * Single entry point for UI events. Every branch returns without suspending; loading work runs
     * in viewModelScope coroutines.
     */
    fun onAction(action: MySpaceAction) {
        when (action) {
            is MySpaceAction.SelectTab -> selectTab(action.tab)
            is MySpaceAction.SelectViewMode -> {
                // Ignored while searching or when the mode is unchanged. Otherwise the mode is
                // tracked, persisted and followed by a baseline reload that scrolls the matching
                // list or grid to the top.
                if (isSearchActive.value || selectedViewMode.value == action.mode) return
                selectedViewMode.value = action.mode
                tracker.trackLibraryClick(
                    action = MySpaceLibraryClickAction.LayoutSwitch,
                    tab = selectedTab.value,
                    viewMode = action.mode,
                )
                // Stored as the enum name, which readViewMode parses back on the next start.
                keyValueStore.putString(VIEW_MODE_KEY, action.mode.name)
                reloadBaseline(action.mode.scrollTarget())
            }
            MySpaceAction.ActivateSearch -> {
                // Search cannot start on MySpaceTab.Pc. Starting it resets the per-session
                // submission bookkeeping.
                if (selectedTab.value != MySpaceTab.Pc) {
                    lastSubmittedSearchQuery = null
                    hasSubmittedSearchInSession = false
                    isSearchActive.value = true
                }
            }
            is MySpaceAction.UpdateSearchQuery -> updateSearchQuery(action.query)
            MySpaceAction.ExitSearch -> exitSearch()
            // trySend does not suspend, and if the channel buffer is full this effect is dropped.
            MySpaceAction.HideKeyboard -> effectsChannel.trySend(MySpaceEffect.HideKeyboard)
            MySpaceAction.Refresh -> refresh()
            // Each LoadNextPage launches its own coroutine, and this view model does not
            // de-duplicate overlapping requests.
            MySpaceAction.LoadNextPage -> viewModelScope.launch { loadNextPageForSelectedTab() }
            is MySpaceAction.OpenMore -> {
                // The keyboard is hidden first. The click is tracked only if the artifact is
                // found, but the menu opens either way.
                effectsChannel.trySend(MySpaceEffect.HideKeyboard)
                artifactById(action.artifactId)?.let { artifact ->
                    tracker.trackLibraryClick(
                        action = MySpaceLibraryClickAction.MoreMenu,
                        tab = selectedTab.value,
                        viewMode = state.value.viewMode,
                        artifact = artifact,
                    )
                }
                menu.value = MySpaceMenuState(
                    artifactId = action.artifactId,
                    anchorX = action.anchorX,
                    anchorY = action.anchorY,
                )
            }
            MySpaceAction.CloseMore -> {
                menu.value = null
            }
            is MySpaceAction.Share -> share(action)
            is MySpaceAction.OpenInTask -> openInTask(action.artifactId)
            is MySpaceAction.OpenPreview -> openPreview(action.artifactId)
            // The provider string comes from larkProvider, which depends on the host environment.
            MySpaceAction.RequestLarkAuthorization -> effectsChannel.trySend(
                MySpaceEffect.RequestLarkAuthorization(larkProvider()),
            )
            MySpaceAction.LarkAuthorizationCompleted -> handleLarkAuthorizationCompleted()
            is MySpaceAction.CopyLink -> copyLink(action.artifactId)
            is MySpaceAction.StartNewChatWithDocument -> startNewChatWithDocument(action.artifactId)
            is MySpaceAction.Pin -> mutate(action.artifactId, pin = true)
            is MySpaceAction.Unpin -> mutate(action.artifactId, pin = false)
        }
    }

    /**
     * Records the outcome of an action the host completed. The artifact is resolved from the
     * current UI state and is null when artifactId is null or no longer listed.
     */
    fun reportHostLibraryResult(
        action: MySpaceLibraryResultAction,
        artifactId: String?,
        resultStatus: MySpaceResultStatus,
        errorCode: String? = null,
    ) {
        tracker.trackLibraryResult(
            action = action,
            resultStatus = resultStatus,
            tab = selectedTab.value,
            viewMode = state.value.viewMode,
            artifact = artifactId?.let(::artifactById),
            errorCode = errorCode,
        )
    }

    /**
     * Rejects tabs missing from availableTabs and closes any open menu. Reselecting the current
     * tab still tracks a click and may reload it.
     */
    private fun selectTab(tab: MySpaceTab) {
        if (tab !in availableTabs()) return
        // Computed before the flag is set, so only the first visit counts. The flag stays set even
        // if that first load fails.
        val firstLarkEntry = tab == MySpaceTab.Lark && !hasEnteredLarkTab
        if (firstLarkEntry) {
            hasEnteredLarkTab = true
        }
        selectedTab.value = tab
        menu.value = null
        tracker.trackLibraryClick(
            action = MySpaceLibraryClickAction.SourceTab,
            tab = tab,
            viewMode = state.value.viewMode,
        )
        // On Cloud with search active, the search is re-run for the current trimmed query. A blank
        // query returns here without loading anything.
        if (tab == MySpaceTab.Cloud && isSearchActive.value) {
            val query = searchQuery.value.trim().takeIf(String::isNotEmpty) ?: return
            viewModelScope.launch {
                repository.loadSearchFirstPage(query)
            }
        } else if (tab == MySpaceTab.Lark) {
            viewModelScope.launch {
                // The query and search flag are read when the coroutine runs, not when the tab was
                // selected.
                val query = searchQuery.value.trim().takeIf(String::isNotEmpty)
                val loaded = repository.loadLarkFirstPage(if (isSearchActive.value) query else null)
                if (!loaded && firstLarkEntry) {
                    effectsChannel.send(MySpaceEffect.LoadFailed)
                }
            }
        }
    }

    /**
     * Ignored unless search is active. The raw text is stored, and each call cancels the pending
     * submission and starts a new delay. Typing "ab" then "abc" within searchDebounceMillis
     * submits only "abc".
     */
    private fun updateSearchQuery(rawQuery: String) {
        if (!isSearchActive.value) return
        searchQuery.value = rawQuery
        searchDebounceJob?.cancel()
        val query = rawQuery.trim().takeIf(String::isNotEmpty)
        // A blank query stops here without loading, and clears the last submission so retyping the
        // earlier query submits it again.
        if (query == null) {
            lastSubmittedSearchQuery = null
            return
        }
        searchDebounceJob = viewModelScope.launch {
            delay(searchDebounceMillis)
            // After the delay this re-checks that search is still active and the trimmed text
            // still equals this query. Otherwise the submission is dropped.
            if (!isSearchActive.value || searchQuery.value.trim() != query) return@launch
            // Text that trims to the last submitted query, such as "abc " after "abc", is not sent
            // again.
            if (lastSubmittedSearchQuery == query) return@launch
            lastSubmittedSearchQuery = query
            hasSubmittedSearchInSession = true
            // The search list scrolls to the top before loading, and search tracking always
            // reports List view mode.
            effectsChannel.send(MySpaceEffect.ScrollToTop(MySpaceScrollTarget.SearchList))
            tracker.trackLibraryClick(
                action = MySpaceLibraryClickAction.SearchSubmit,
                tab = selectedTab.value,
                viewMode = MySpaceViewMode.List,
                query = query,
                triggerMethod = "input",
            )
            // MySpaceTab.Pc has no search source and counts as a failure.
            val loaded = when (selectedTab.value) {
                MySpaceTab.Cloud -> repository.loadSearchFirstPage(query)
                MySpaceTab.Lark -> repository.loadLarkFirstPage(query)
                MySpaceTab.Pc -> false
            }
            tracker.trackLibraryResult(
                action = MySpaceLibraryResultAction.Search,
                resultStatus = if (loaded) MySpaceResultStatus.Success else MySpaceResultStatus.Fail,
                tab = selectedTab.value,
                viewMode = MySpaceViewMode.List,
                errorCode = if (loaded) null else "search_failed",
            )
            // LoadFailed is sent only if the user is still searching the same query. Clearing
            // lastSubmittedSearchQuery lets the identical text be retried.
            if (!loaded && isSearchActive.value && lastSubmittedSearchQuery == query) {
                lastSubmittedSearchQuery = null
                effectsChannel.send(MySpaceEffect.LoadFailed)
            }
        }
    }

    /**
     * Cancels any pending submission and clears the query and search flags.
     */
    private fun exitSearch() {
        searchDebounceJob?.cancel()
        searchDebounceJob = null
        searchQuery.value = ""
        isSearchActive.value = false
        lastSubmittedSearchQuery = null
        // The Cloud baseline reloads only if a search was submitted since ActivateSearch. Opening
        // and closing search without submitting skips the reload.
        if (hasSubmittedSearchInSession && selectedTab.value == MySpaceTab.Cloud) {
            reloadBaseline(selectedViewMode.value.scrollTarget())
        }
        hasSubmittedSearchInSession = false
    }

    /**
     * A refresh already in flight makes this a no-op.
     */
    private fun refresh() {
        if (isRefreshing.value) return
        isRefreshing.value = true
        viewModelScope.launch {
            val refreshed = when (selectedTab.value) {
                MySpaceTab.Cloud -> repository.loadFirstPage()
                // With search active but a blank query, nothing loads and the refresh counts as
                // failed, which emits LoadFailed. MySpaceTab.Pc also counts as failed.
                MySpaceTab.Lark -> {
                    val query = searchQuery.value.trim().takeIf(String::isNotEmpty)
                    if (!isSearchActive.value) {
                        repository.loadLarkFirstPage(query = null)
                    } else {
                        query?.let { repository.loadLarkFirstPage(it) } ?: false
                    }
                }
                MySpaceTab.Pc -> false
            }
            if (!refreshed) {
                effectsChannel.send(MySpaceEffect.LoadFailed)
            }
            // Cleared only after the load finishes and any failure effect is sent.
            isRefreshing.value = false
        }
    }

    /**
     * Closes the menu first, then acts only on MySpaceTab.Cloud.
     */
    private fun mutate(
        artifactId: String,
        pin: Boolean,
    ) {
        menu.value = null
        if (selectedTab.value != MySpaceTab.Cloud) return
        artifactById(artifactId)?.let { artifact ->
            tracker.trackLibraryClick(
                action = if (pin) MySpaceLibraryClickAction.Pin else MySpaceLibraryClickAction.Unpin,
                tab = selectedTab.value,
                viewMode = state.value.viewMode,
                artifact = artifact,
            )
        }
        // Search is targeted only when search is active and the repository snapshot holds a search
        // query. Otherwise the baseline list is changed.
        val target = if (isSearchActive.value && repository.snapshot.value.search.query != null) {
            MySpaceMutationTarget.Search
        } else {
            MySpaceMutationTarget.Baseline
        }
        viewModelScope.launch {
            mutateArtifact(pin, artifactId, target)
        }
    }

    private fun share(action: MySpaceAction.Share) {
        menu.value = null
        if (!htmlShareEnabled) return
        // Looks up the artifact in the currently shown state. An unknown id reports ShareFailed,
        // while a non-HTML artifact is ignored silently.
        val artifact = state.value.artifacts.firstOrNull { it.id == action.artifactId }
        if (artifact == null) {
            effectsChannel.trySend(MySpaceEffect.ShareFailed)
            return
        }
        if (!artifact.isHtmlArtifact) return
        tracker.trackLibraryClick(
            action = MySpaceLibraryClickAction.Share,
            tab = selectedTab.value,
            viewMode = state.value.viewMode,
            artifact = artifact,
        )
        // Both the creator session id and the share path must be non-blank, or ShareFailed is sent
        // instead of the share sheet.
        val sessionId = artifact.creatorSessionId.takeIf(String::isNotBlank)
        val artifactPath = artifact.shareArtifactPath().takeIf(String::isNotBlank)
        if (sessionId == null || artifactPath == null) {
            effectsChannel.trySend(MySpaceEffect.ShareFailed)
            return
        }
        effectsChannel.trySend(
            MySpaceEffect.OpenShareSheet(
                HtmlArtifactShareTarget(
                    HtmlArtifactShareSource.Remote,
                    "",
                    sessionId,
                    artifactPath,
                    artifact.displayName,
                ),
            ),
        )
    }

    private fun openInTask(artifactId: String) {
        menu.value = null
        // The click is tracked before the checks below, so it is recorded even when no effect
        // follows.
        val artifact = state.value.artifacts.firstOrNull { it.id == artifactId } ?: return
        tracker.trackLibraryClick(
            action = if (artifact.isFeishuDocument) {
                MySpaceLibraryClickAction.StartNewChat
            } else {
                MySpaceLibraryClickAction.OpenTask
            },
            tab = selectedTab.value,
            viewMode = state.value.viewMode,
            artifact = artifact,
        )
        // Artifacts flagged isFeishuDocument start a new chat with the document built by
        // toChatDocument, and nothing happens when its path is blank. Other artifacts open the
        // creator's task when the session id is non-blank.
        if (artifact.isFeishuDocument) {
            val document = artifact.toChatDocument() ?: return
            effectsChannel.trySend(MySpaceEffect.StartNewChatWithDocument(document))
            return
        }
        val sessionId = artifact.creatorSessionId.takeIf(String::isNotBlank) ?: return
        effectsChannel.trySend(MySpaceEffect.OpenTask(sessionId))
    }

    /**
     * Does not close the menu. The tracked action is SearchResult or ArtifactOpen, depending on
     * whether search results are shown.
     */
    private fun openPreview(artifactId: String) {
        val artifact = state.value.artifacts.firstOrNull { it.id == artifactId } ?: return
        tracker.trackLibraryClick(
            action = if (state.value.isShowingSearchResults) {
                MySpaceLibraryClickAction.SearchResult
            } else {
                MySpaceLibraryClickAction.ArtifactOpen
            },
            tab = selectedTab.value,
            viewMode = state.value.viewMode,
            artifact = artifact,
        )
        // Artifacts flagged isFeishuDocument open a link preview of their non-blank path. They
        // never reach the media branches below.
        if (artifact.isFeishuDocument) {
            artifact.path.takeIf(String::isNotBlank)?.let { documentUrl ->
                effectsChannel.trySend(
                    MySpaceEffect.OpenLinkPreview(artifact = artifact, url = documentUrl),
                )
            }
            return
        }
        // The page label is computed once and shared by every preview effect below.
        val preview = previewFromPage()
        when {
            // The preview gets every image in the current list and the tapped image's position.
            // For [image a, video b, image c], tapping c sends [a, c] with index 1.
            artifact.isImageArtifact -> {
                val images = state.value.artifacts.filter { it.isImageArtifact }
                val index = images.indexOfFirst { it.id == artifactId }
                if (index >= 0) {
                    effectsChannel.trySend(MySpaceEffect.OpenImagePreview(images, index, preview))
                }
            }
            artifact.isVideoArtifact -> {
                effectsChannel.trySend(
                    MySpaceEffect.OpenVideoPreview(artifact = artifact, fromPage = preview),
                )
            }
            // Artifacts matching none of these branches open nothing.
            artifact.isHtmlArtifact -> {
                effectsChannel.trySend(
                    MySpaceEffect.OpenHtmlPreview(artifact = artifact, fromPage = preview),
                )
            }
        }
    }

    /**
     * Copies the artifact's path only when it is found and the path is non-blank. The menu closes
     * either way.
     */
    private fun copyLink(artifactId: String) {
        menu.value = null
        state.value.artifacts.firstOrNull { it.id == artifactId }?.path
            ?.takeIf(String::isNotBlank)
            ?.let { link -> effectsChannel.trySend(MySpaceEffect.CopyLink(link)) }
    }

    /**
     * Uses the same document conversion as openInTask, but without tracking a click.
     */
    private fun startNewChatWithDocument(artifactId: String) {
        menu.value = null
        val artifact = artifactById(artifactId) ?: return
        val document = artifact.toChatDocument() ?: return
        effectsChannel.trySend(MySpaceEffect.StartNewChatWithDocument(document))
    }

    /**
     * Returns null when the path is blank, since the path becomes the document url.
     */
    private fun MySpaceArtifact.toChatDocument(): MySpaceChatDocument? {
        val url = path.takeIf(String::isNotBlank) ?: return null
        return MySpaceChatDocument(
            id = id,
            title = displayName,
            url = url,
            documentType = resolveChatDocumentType(type, url),
            source = sessionName,
        )
    }

    /**
     * A type already in CHAT_DOCUMENT_TYPES is used as given after trimming and lowercasing.
     * Otherwise the url path decides: query and fragment are cut, then whole segments are matched
     * in the order written, so "/wiki/abc#h" gives "wiki". With no match, the normalised type is
     * returned even if it is unknown.
     */
    private fun resolveChatDocumentType(
        documentType: String,
        url: String,
    ): String {
        val normalizedType = documentType.trim().lowercase()
        if (normalizedType in CHAT_DOCUMENT_TYPES) return normalizedType
        val cleanPath = url.substringBefore('?').substringBefore('#').lowercase()
        val segments = cleanPath.split('/')
        return when {
            "docx" in segments -> "docx"
            "bitable" in segments || "base" in segments -> "bitable"
            "sheet" in segments || "sheets" in segments -> "sheet"
            "wiki" in segments -> "wiki"
            else -> normalizedType
        }
    }

    /**
     * Does nothing unless the repository confirms authorisation for the current provider. Then
     * MySpaceTab.Lark reloads with the query only when searching with non-blank text.
     */
    private fun handleLarkAuthorizationCompleted() {
        viewModelScope.launch {
            val provider = larkProvider()
            if (!repository.checkLarkAuthorization(provider)) return@launch
            val query = searchQuery.value.trim().takeIf(String::isNotEmpty)
            if (isSearchActive.value && query != null) {
                repository.loadLarkFirstPage(query)
            } else {
                repository.loadLarkFirstPage(query = null)
            }
        }
    }

    /**
     * Cloud pages the repository's stored search query, not the text field, but only while
     * searching with non-blank text. Otherwise it pages the baseline. MySpaceTab.Lark pages the
     * stored Lark search query when searching, or the unfiltered list otherwise.
     */
    private suspend fun loadNextPageForSelectedTab() {
        when (selectedTab.value) {
            MySpaceTab.Cloud -> {
                val searchQuery = repository.snapshot.value.search.query
                if (isSearchActive.value && this@MySpaceViewModel.searchQuery.value.isNotBlank() && searchQuery != null) {
                    repository.loadSearchNextPage(searchQuery)
                } else {
                    repository.loadNextPage()
                }
            }
            MySpaceTab.Lark -> {
                val query = if (isSearchActive.value) repository.snapshot.value.larkSearch.query else null
                repository.loadLarkNextPage(query)
            }
            MySpaceTab.Pc -> Unit
        }
    }

    /**
     * Unlike refresh(), this sets isRefreshing without first checking it, and scrolls the given
     * target to the top before loading.
     */
    private fun reloadBaseline(
        target: MySpaceScrollTarget,
        resetAllOverlays: Boolean = true,
    ) {
        effectsChannel.trySend(MySpaceEffect.ScrollToTop(target))
        isRefreshing.value = true
        viewModelScope.launch {
            // The tab is captured at launch, so the result is applied to the tab that was actually
            // loaded.
            val refreshingTab = selectedTab.value
            val success = when (refreshingTab) {
                MySpaceTab.Cloud -> repository.resetAndLoadFirstPage()
                MySpaceTab.Lark -> {
                    val query = searchQuery.value.trim().takeIf(String::isNotEmpty)
                    if (!isSearchActive.value) {
                        repository.loadLarkFirstPage(query = null)
                    } else {
                        query?.let { repository.loadLarkFirstPage(it) } ?: false
                    }
                }
                MySpaceTab.Pc -> false
            }
            // With resetAllOverlays false, a tab switch during the load only clears the refreshing
            // flag and skips the success and failure handling.
            if (!resetAllOverlays && selectedTab.value != refreshingTab) {
                isRefreshing.value = false
                return@launch
            }
            // A Cloud success leaves search mode entirely. MySpaceTab.Lark clears the query only
            // when not searching, so an active search keeps its text.
            if (success) {
                when (refreshingTab) {
                    MySpaceTab.Cloud -> {
                        isSearchActive.value = false
                        searchQuery.value = ""
                    }
                    MySpaceTab.Lark -> {
                        if (!isSearchActive.value) {
                            searchQuery.value = ""
                        }
                    }
                    MySpaceTab.Pc -> Unit
                }
            } else {
                effectsChannel.send(MySpaceEffect.LoadFailed)
            }
            isRefreshing.value = false
        }
    }

    /**
     * Matches each view mode to the list that scrolls to the top after a baseline reload.
     */
    private fun MySpaceViewMode.scrollTarget(): MySpaceScrollTarget =
        when (this) {
            MySpaceViewMode.List -> MySpaceScrollTarget.BaselineList
            MySpaceViewMode.Grid -> MySpaceScrollTarget.BaselineGrid
        }

    /**
     * Searches only the artifacts in the current UI state and returns the first match.
     */
    internal fun artifactById(artifactId: String): MySpaceArtifact? =
        state.value.artifacts.firstOrNull { it.id == artifactId }

    /**
     * Picks between two fixed provider strings using KmpHostEnvironment.isOversea.
     */
    internal fun larkProvider(): String = if (KmpHostEnvironment.isOversea) "lark" else "feishu"

    /**
     * MySpaceTab.Pc is never offered, so selectTab rejects it. An oversea host gets only
     * MySpaceTab.Cloud.
     */
    internal fun availableTabs(): List<MySpaceTab> =
        if (KmpHostEnvironment.isOversea) {
            listOf(MySpaceTab.Cloud)
        } else {
            listOf(MySpaceTab.Cloud, MySpaceTab.Lark)
        }

    /**
     * Shown search results take precedence over the list or grid label.
     */
    private fun previewFromPage(): String =
        when {
            state.value.isShowingSearchResults -> "search_result"
            selectedViewMode.value == MySpaceViewMode.List -> "library_list"
            else -> "library_grid"
        }

    /**
     * enumValueOf throws for a missing or unrecognised stored name, and runCatching turns that
     * into Grid.
     */
    private fun readViewMode(): MySpaceViewMode =
        runCatching {
            enumValueOf<MySpaceViewMode>(
                keyValueStore.getString(VIEW_MODE_KEY, MySpaceViewMode.Grid.name).orEmpty(),
            )
        }.getOrDefault(MySpaceViewMode.Grid)

    /**
     * Holds one id's image: the request it was retained with, the number of outstanding retains (1
     * for the retain that created it), the prepare job, and the lease held once Ready.
     */
    private class ArtifactImageEntry(
        val request: ArtifactPrepareRequest,
        var retainCount: Int = 1,
        var job: Job? = null,
        var lease: ArtifactResourceLease? = null,
    ) {
        // Used on replacement, on the final release and in close(). It stops any pending prepare
        // and drops the held lease.
        fun close() {
            job?.cancel()
            job = null
            releaseLease()
        }

        // Nulling the field means a second call releases nothing, so a lease is released at most
        // once through this entry.
        fun releaseLease() {
            lease?.release()
            lease = null
        }
    }

    /**
     * Fallback preparer that fails every request without throwing, so images end in the Failed
     * state.
     */
    private object MissingArtifactPreparer : ArtifactPreparer {
        override suspend fun prepare(request: ArtifactPrepareRequest): ArtifactPrepareResult =
            ArtifactPrepareResult.Failed("artifact preparer unavailable")
    }

    /**
     * Data-class equality over exactly these fields decides whether thumbnailRequests can reuse
     * its cached map.
     */
    private data class ThumbnailRequestSource(
        val thumbnailUri: String,
        val fileCategory: String,
        val version: Int?,
        val path: String,
        val workspaceRelativePath: String?,
        val creatorSessionId: String,
        val displayName: String,
        val mimeType: String,
    )

    private companion object {
        /**
         * Key under which the view mode is persisted as an enum name.
         */
        const val VIEW_MODE_KEY: String = "my_space.view_mode"
        /**
         * Delay after the last keystroke before a search query is submitted.
         */
        const val SEARCH_DEBOUNCE_MILLIS: Long = 200L
        /**
         * Document types that resolveChatDocumentType accepts without looking at the url.
         */
        val CHAT_DOCUMENT_TYPES: Set<String> = setOf("docx", "bitable", "sheet", "wiki")
    }
}

/**
 * Copies only the list and paging fields of the snapshot into a tab snapshot.
 */
internal fun MySpaceSnapshot.toTabSnapshot(): MySpaceTabSnapshot = MySpaceTabSnapshot(
    artifacts = artifacts,
    nextPageToken = nextPageToken,
    hasLoadedFirstPage = hasLoadedFirstPage,
    isLoadingFirstPage = isLoadingFirstPage,
    isLoadingNextPage = isLoadingNextPage,
    nextPageFailed = nextPageFailed,
)

/**
 * total counts only the artifacts already loaded, and pinnedCount is always 0, so neither reflects
 * a server-side total.
 */
internal fun MySpaceTabSnapshot.toCloudSearchSnapshot(): MySpaceSearchSnapshot = MySpaceSearchSnapshot(
    query = query,
    artifacts = artifacts,
    total = artifacts.size.toLong(),
    pinnedCount = 0L,
    nextPageToken = nextPageToken,
    hasLoadedFirstPage = hasLoadedFirstPage,
    isLoadingFirstPage = isLoadingFirstPage,
    isLoadingNextPage = isLoadingNextPage,
    nextPageFailed = nextPageFailed,
)

/**
 * Sorts newest first, and equal mtimes fall back to descending id for a stable order. Ids "b" and
 * "a" with the same mtime sort as "b", "a".
 */
internal fun List<MySpaceArtifact>.sortedByMtimeDescending(): List<MySpaceArtifact> =
    sortedWith(compareByDescending<MySpaceArtifact> { it.mtime }.thenByDescending { it.id })

/**
 * Copies only artifacts that are pinned. Unpinned instances are returned as they are.
 */
internal fun List<MySpaceArtifact>.withoutPinState(): List<MySpaceArtifact> =
    map { artifact ->
        if (artifact.pinnedAt == null) artifact else artifact.copy(pinnedAt = null)
    }
