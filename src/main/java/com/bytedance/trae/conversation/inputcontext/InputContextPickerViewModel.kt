/*
 * Coordinates a picker sheet: after open supplies a source and runtime, search, paging, retries
 * and directory moves all end in requestInitial or requestAppend, which build a request through
 * requestScope, load it through dataClient in viewModelScope and publish the outcome to state. A
 * generation counter shared by both paths is bumped by every initial load and query change, and
 * each launched coroutine checks its captured generation before writing, so late responses are
 * ignored. Loaded pages build up in accumulatedItems, deduplicated by source and id, while
 * nextPageToken and failedAppendToken decide whether paging or append retry can run. Until open is
 * called, the public actions do nothing because source, runtime or the page token is still null.
 */
package com.bytedance.trae.conversation.inputcontext

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Owns the lifecycle-scoped state used by the input context picker sheet.
 *
 * The concrete loading is delegated to [InputContextDataClient]. The picker only coordinates
 * search debounce, request freshness, cursor accumulation, append retry, and directory stack,
 * so responses from stale requests are dropped here.
 */
class InputContextPickerViewModel(
    private val dataClient: InputContextDataClient,
    private val debounceMillis: Long = DEFAULT_DEBOUNCE_MILLIS,
    private val requestScope: InputContextPickerRequestScope = InputContextPickerRequestScope(),
) : ViewModel() {

    /**
     * Starts as Loading and stays that way until open starts the first load.
     */
    private val mutableState = MutableStateFlow<InputContextPickerUiState>(InputContextPickerUiState.Loading)

    /** UI-facing state consumed by the picker sheet. */
    val state: StateFlow<InputContextPickerUiState> = mutableState.asStateFlow()

    private var source: ContextSource? = null
    private var runtime: ContextRuntime? = null
    private var query: String = ""
    private var parentId: String? = null
    /**
     * Holds the parent ids to return to, one per entered level; a null entry means the top level,
     * where parentId is null.
     */
    private val directoryStack = ArrayDeque<String?>()

    /**
     * Only the coroutine whose captured value still equals this counter may write state or paging
     * fields.
     */
    private var generation = 0L
    private var debounceJob: Job? = null
    private var requestJob: Job? = null
    private var nextPageToken: String? = null
    /**
     * Set to the cursor before each append and cleared only on success, so after a failure it
     * still holds the page to request again.
     */
    private var failedAppendToken: String? = null
    private var accumulatedItems: List<ContextItem> = emptyList()
    /**
     * One-shot flag: only the first blank-query project-files load after open asks for a forced
     * refresh.
     */
    private var refreshProjectFilesOnNextTreeRequest = false

    /** Starts fresh browsing for the selected source and clears local query/tree state. */
    fun open(source: ContextSource, runtime: ContextRuntime) {
        this.source = source
        this.runtime = runtime
        query = ""
        parentId = null
        directoryStack.clear()
        refreshProjectFilesOnNextTreeRequest = source == ContextSource.PROJECT_FILES
        requestInitial()
    }

    /** Debounces search input so keystrokes coalesce into one page request. */
    fun onQueryChanged(value: String) {
        // An unchanged value returns early, so repeated identical input neither cancels the
        // current load nor restarts the debounce.
        if (value == query || source == null || runtime == null) return
        query = value
        // The generation is bumped now rather than after the delay, so a response that arrives
        // during the debounce window is dropped. The visible state stays as it is until the
        // delayed load starts. Example: typing "a" and then "ab" within 300 ms cancels the first
        // job, so only "ab" is requested.
        invalidateActiveRequest()
        debounceJob = viewModelScope.launch {
            delay(debounceMillis)
            requestInitial()
        }
    }

    /** Retries only the initial page for the current source/query/directory. */
    fun retryInitial() {
        if (source == null || runtime == null) return
        requestInitial()
    }

    /** Starts the next append page request while preserving the previous visible items. */
    fun loadNextPage() {
        val token = nextPageToken ?: return
        val content = mutableState.value as? InputContextPickerUiState.Content ?: return
        // Only Idle allows a new page, which blocks a second append while one is loading; the
        // Error state goes through retryAppend instead.
        if (content.appendState != InputContextAppendState.Idle) return
        requestAppend(token)
    }

    /** Reuses the failed append token so retry requests the same page again. */
    fun retryAppend() {
        val token = failedAppendToken ?: return
        val content = mutableState.value as? InputContextPickerUiState.Content ?: return
        // Retry is allowed only while the last append is shown as failed, so it cannot run
        // alongside a loading append.
        if (content.appendState !is InputContextAppendState.Error) return
        requestAppend(token)
    }

    /** Enters a project file subtree and stores the previous directory for back navigation. */
    fun enterDirectory(item: ContextItem) {
        if (!item.hasChildren || source == null || runtime == null) return
        // Directories are loaded one level at a time; remember the previous parent id.
        directoryStack.addLast(parentId)
        parentId = item.id
        // The query is cleared so the subtree is listed unfiltered.
        query = ""
        requestInitial()
    }

    /** Returns true when it consumed navigation by moving back to the parent directory. */
    fun onBack(): Boolean {
        // False tells the caller that the picker did not handle back and it should treat the event
        // itself.
        if (directoryStack.isEmpty()) return false
        parentId = directoryStack.removeLast()
        query = ""
        requestInitial()
        return true
    }

    private fun requestInitial() {
        val currentSource = source ?: return
        val currentRuntime = runtime ?: return
        debounceJob?.cancel()
        requestJob?.cancel()
        // Bumping the generation here invalidates any initial or append coroutine still in flight.
        generation += 1L
        val requestGeneration = generation
        accumulatedItems = emptyList()
        nextPageToken = null
        failedAppendToken = null
        // Clearing items and tokens before Loading keeps an old cursor from being used against the
        // new listing.
        mutableState.value = InputContextPickerUiState.Loading
        // The flag is cleared as soon as the forced request is built, even if that load later
        // fails. As a result, directory changes, back navigation and retries use normal cached
        // requests.
        val shouldForceRefresh = currentSource == ContextSource.PROJECT_FILES &&
            query.isBlank() &&
            refreshProjectFilesOnNextTreeRequest
        if (shouldForceRefresh) {
            refreshProjectFilesOnNextTreeRequest = false
        }
        val request = requestScope.pageRequest(
            source = currentSource,
            runtime = currentRuntime,
            query = query,
            pageToken = null,
            parentId = parentId,
            forceRefresh = shouldForceRefresh,
            refreshCacheInBackground = shouldForceRefresh,
        )
        requestJob = viewModelScope.launch {
            val result = dataClient.loadPage(request)
            // A stale result is dropped before handleInitialResult, so it never overwrites a newer
            // state.
            if (requestGeneration != generation) return@launch
            handleInitialResult(request, result)
        }
    }

    private fun requestAppend(cursor: String) {
        val currentSource = source ?: return
        val currentRuntime = runtime ?: return
        val content = mutableState.value as? InputContextPickerUiState.Content ?: return
        // Appends capture the generation without bumping it, so any initial load or query change
        // started in the meantime invalidates this page.
        val requestGeneration = generation
        failedAppendToken = cursor
        // The existing items stay visible while the append's Loading state is shown.
        mutableState.value = content.copy(appendState = InputContextAppendState.Loading)
        val request = requestScope.pageRequest(
            source = currentSource,
            runtime = currentRuntime,
            query = query,
            pageToken = cursor,
            parentId = parentId,
        )
        requestJob = viewModelScope.launch {
            val result = dataClient.loadPage(request)
            if (requestGeneration != generation) return@launch
            when (result) {
                is ContextLoadResult.Success -> {
                    // Duplicates keep their first position but take the newer item. Example:
                    // existing [A, B] and incoming [B', C] give [A, B', C].
                    accumulatedItems = mergeByStableBusinessId(
                        existing = accumulatedItems,
                        incoming = result.page.items,
                    )
                    nextPageToken = result.page.nextPageToken
                    failedAppendToken = null
                    mutableState.value = InputContextPickerUiState.Content(
                        items = accumulatedItems,
                        nextPageToken = nextPageToken,
                        query = query,
                    )
                }
                is ContextLoadResult.Failure -> {
                    // Items and nextPageToken are left as they were, and failedAppendToken still
                    // holds this cursor for retryAppend.
                    mutableState.value = InputContextPickerUiState.Content(
                        items = accumulatedItems,
                        nextPageToken = nextPageToken,
                        query = query,
                        appendState = InputContextAppendState.Error(result.message, result.retryable),
                    )
                }
                is ContextLoadResult.AuthorizationRequired -> {
                    // An authorization result replaces the whole list, unlike the other append
                    // outcomes.
                    mutableState.value = InputContextPickerUiState.AuthorizationRequired(
                        reason = result.reason,
                        provider = result.provider,
                        authorizationUrl = result.authorizationUrl,
                    )
                }
                is ContextLoadResult.Unavailable -> {
                    // Unavailable is shown as a non-retryable append error that carries the
                    // reason's enum name as its message.
                    mutableState.value = InputContextPickerUiState.Content(
                        items = accumulatedItems,
                        nextPageToken = nextPageToken,
                        query = query,
                        appendState = InputContextAppendState.Error(result.reason.name, retryable = false),
                    )
                }
            }
        }
    }

    /**
     * Merging against an empty list still removes duplicates within the first page.
     */
    private fun handleInitialResult(request: ContextPageRequest, result: ContextLoadResult) {
        when (result) {
            is ContextLoadResult.Success -> {
                accumulatedItems = mergeByStableBusinessId(
                    existing = emptyList(),
                    incoming = result.page.items,
                )
                nextPageToken = result.page.nextPageToken
                // The state takes the query from the request, which is the query at the time this
                // load started.
                mutableState.value = if (accumulatedItems.isEmpty()) {
                    InputContextPickerUiState.Empty(request.query)
                } else {
                    InputContextPickerUiState.Content(
                        items = accumulatedItems,
                        nextPageToken = nextPageToken,
                        query = request.query,
                    )
                }
            }
            is ContextLoadResult.AuthorizationRequired -> {
                mutableState.value = InputContextPickerUiState.AuthorizationRequired(
                    reason = result.reason,
                    provider = result.provider,
                    authorizationUrl = result.authorizationUrl,
                )
            }
            is ContextLoadResult.Unavailable -> {
                mutableState.value = InputContextPickerUiState.Unavailable(result.reason)
            }
            is ContextLoadResult.Failure -> {
                mutableState.value = InputContextPickerUiState.Error(result.message, result.retryable)
            }
        }
    }

    /**
     * Tokens, items and state are left as they are; only the following requestInitial resets them.
     */
    private fun invalidateActiveRequest() {
        debounceJob?.cancel()
        requestJob?.cancel()
        generation += 1L
    }

    /** Creates the view model with its data client. */
    class Factory(
        private val dataClient: InputContextDataClient,
        private val debounceMillis: Long = DEFAULT_DEBOUNCE_MILLIS,
        private val requestScope: InputContextPickerRequestScope = InputContextPickerRequestScope(),
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // A class that cannot be assigned from this view model makes require throw
            // IllegalArgumentException.
            require(modelClass.isAssignableFrom(InputContextPickerViewModel::class.java))
            return InputContextPickerViewModel(dataClient, debounceMillis, requestScope) as T
        }
    }

    companion object {
        /**
         * The default debounce is 300 ms.
         */
        const val DEFAULT_DEBOUNCE_MILLIS: Long = 300L

        private fun mergeByStableBusinessId(
            existing: List<ContextItem>,
            incoming: List<ContextItem>,
        ): List<ContextItem> {
            // The map keeps insertion order, and re-putting an existing key keeps its original
            // position.
            val merged = LinkedHashMap<String, ContextItem>(existing.size + incoming.size)
            existing.forEach { item -> merged[businessId(item)] = item }
            incoming.forEach { item -> merged[businessId(item)] = item }
            return merged.values.toList()
        }

        /**
         * The key joins the source name and the id, so equal ids from different sources stay
         * separate, for example "PROJECT_FILES:42".
         */
        private fun businessId(item: ContextItem): String = "${item.source.name}:${item.id}"
    }
}
