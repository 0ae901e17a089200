/*
 * Keeps one observable snapshot of a paged artifact list, a search over it, two separately paged
 * `lark` lists and a connector authorization flag, and applies pin and unpin changes to it. Each
 * public call wraps its arguments and a CompletableDeferred into an Event, sends it to an
 * unbounded channel and suspends until a handler completes that deferred. A single coroutine
 * reduces the events in order. Handlers update the snapshot, then launch network calls whose
 * results come back as completion events, so the mutable fields are read and written only inside
 * the reducer. Generation counters and request identity let completions of superseded requests be
 * discarded. Mutation overlays keep successful pins visible until a reloaded page agrees with
 * them.
 */
package com.bytedance.trae.kmp.home.myspace.data

import com.bytedance.trae.kmp.network.KmpHttpClient
import com.bytedance.trae.kmp.network.KmpHttpRequestOptions
import com.bytedance.trae.kmp.network.KmpRequestAuth
import com.bytedance.trae.kmp.repository.repositoryScope
import java.util.Locale
import kotlin.collections.ArrayDeque
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import com.bytedance.trae.kmp.log.KmpALog
import com.bytedance.trae.kmp.log.logBusinessFailure
import com.bytedance.trae.kmp.network.KmpBusinessResponse
import com.bytedance.trae.kmp.network.KmpHostType
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * nowMillis supplies the pinnedAt value written on a successful pin; by default it reads the
 * system clock in epoch milliseconds.
 */
class DefaultMySpaceRepository(
    private val httpClient: KmpHttpClient,
    ownerScope: CoroutineScope,
    repositoryDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val nowMillis: () -> Long = { Clock.System.now().toEpochMilliseconds() },
) : MySpaceRepository {
    // The reducer loop and every network call it launches run in the scope returned by
    // repositoryScope for the given dispatcher.
    private val repositoryScope = ownerScope.repositoryScope(repositoryDispatcher)
    // Only reducer handlers assign this, each time with a copy of the current value, so fields a
    // handler does not touch carry over unchanged.
    private val _snapshot = MutableStateFlow(MySpaceSnapshot())
    override val snapshot: StateFlow<MySpaceSnapshot> = _snapshot.asStateFlow()
    // With UNLIMITED capacity send never suspends for lack of space, so launched network
    // coroutines can post completions without waiting on the reducer.
    private val events = Channel<Event>(Channel.UNLIMITED)
    // Callers waiting on the current first-page load, including those that joined while it ran;
    // all of them are completed together with one outcome.
    private val firstPageWaiters = mutableListOf<CompletableDeferred<Boolean>>()
    // Pending pin or unpin requests per artifact id, run one at a time per id in arrival order; an
    // id's entry is removed once its queue is found empty.
    private val mutationQueues = mutableMapOf<String, ArrayDeque<Mutation>>()
    // The mutation currently running for each artifact id; a new request starts at once only when
    // its id has no entry here.
    private val activeMutations = mutableMapOf<String, Mutation>()
    // Artifacts as they stood after a successful main-list pin or unpin, keyed by id and tagged
    // with the mutation's operation id, laid over page results until a first-page load confirms
    // them.
    private val baselineMutationOverlays = mutableMapOf<String, MutationOverlay>()
    // The same for search results; cleared whenever a new search or a reset starts.
    private val searchMutationOverlays = mutableMapOf<String, MutationOverlay>()
    // Bumped by each first-page start; next-page requests record it, and completions carrying an
    // older value are ignored.
    private var contentGeneration = 0L
    // Bumped by each new search and by a reset; search completions with an older value are
    // rejected.
    private var searchGeneration = 0L
    private var larkGeneration = 0L
    // Last mutation operation id handed out; page requests record it so reconcileSnapshot can tell
    // which overlays existed before the request began.
    private var nextOperationId = 0L
    // True from startFirstPage until completeFirstPageWaiters; a first-page request arriving
    // meanwhile only sets firstPageQueued.
    private var firstPageInFlight = false
    private var firstPageQueued = false
    // Each of these holds the single in-flight request of its kind, or null, and completion events
    // are matched against it.
    private var activeNextPage: NextPageRequest? = null
    private var activeSearchFirstPage: SearchPageRequest? = null
    private var activeSearchNextPage: SearchPageRequest? = null
    private var activeLarkFirstPage: LarkPageRequest? = null
    private var activeLarkNextPage: LarkPageRequest? = null
    private var activeLarkAuthCheck: ConnectorAuthRequest? = null
    // Artifact ids with a refresh call in flight, so overlapping page loads do not send the same
    // id twice.
    private val refreshingFeishuArtifactIds = mutableSetOf<String>()

    init {
        // Events are reduced one at a time, in the order they were sent.
        repositoryScope.launch {
            // reduce does not suspend, so one event is handled completely before the next one is
            // taken from the channel.
            for (event in events) {
                reduce(event)
            }
        }
    }

    // A caller arriving while a load runs joins its waiters and gets that load's outcome; only if
    // that load fails with a request queued does a fresh load start for all waiters.
    override suspend fun loadFirstPage(): Boolean {
        val result = CompletableDeferred<Boolean>()
        events.send(Event.FirstPageRequested(false, result))
        return result.await()
    }

    // Like loadFirstPage, but the handler first drops the search snapshot, search overlays and any
    // in-flight search requests.
    override suspend fun resetAndLoadFirstPage(): Boolean {
        val result = CompletableDeferred<Boolean>()
        events.send(Event.FirstPageRequested(true, result))
        return result.await()
    }

    override suspend fun loadNextPage(): Boolean {
        val result = CompletableDeferred<Boolean>()
        events.send(Event.NextPageRequested(result))
        return result.await()
    }

    // The query is trimmed first; a blank query resolves to false without a request.
    override suspend fun loadSearchFirstPage(query: String): Boolean {
        val result = CompletableDeferred<Boolean>()
        events.send(Event.SearchFirstPageRequested(query.normalizedQuery(), result))
        return result.await()
    }

    // Succeeds only for the query whose first search page is loaded; the page token comes from the
    // search snapshot, not the caller.
    override suspend fun loadSearchNextPage(query: String): Boolean {
        val result = CompletableDeferred<Boolean>()
        events.send(Event.SearchNextPageRequested(query.normalizedQuery(), result))
        return result.await()
    }


    // A later check completes an earlier pending one with false; the result is true only when the
    // connector lists this provider with status ACTIVE.
    override suspend fun checkLarkAuthorization(provider: String): Boolean {
        val result = CompletableDeferred<Boolean>()
        events.send(Event.LarkAuthorizationRequested(provider = provider, result = result))
        return result.await()
    }

    // A null or blank query loads the `lark` list and any other query the `larkSearch` list; each
    // call supersedes any running `lark` page load of either list.
    override suspend fun loadLarkFirstPage(query: String?): Boolean {
        val result = CompletableDeferred<Boolean>()
        events.send(
            Event.LarkFirstPageRequested(
                query = query.normalizedQuery(),
                result = result,
            ),
        )
        return result.await()
    }

    // Pages whichever list loadLarkFirstPage would pick for this query, using that list's stored
    // token.
    override suspend fun loadLarkNextPage(query: String?): Boolean {
        val result = CompletableDeferred<Boolean>()
        events.send(
            Event.LarkNextPageRequested(
                query = query.normalizedQuery(),
                result = result,
            ),
        )
        return result.await()
    }

    // Resolves true only after the server accepts the pin; the change reaches the snapshot only if
    // the artifact is present in the target list.
    override suspend fun pin(artifactId: String, target: MySpaceMutationTarget): Boolean {
        return mutate(
            artifactId = artifactId,
            type = MutationType.Pin,
            target = target,
        )
    }

    override suspend fun unpin(artifactId: String, target: MySpaceMutationTarget): Boolean {
        return mutate(
            artifactId = artifactId,
            type = MutationType.Unpin,
            target = target,
        )
    }

    // Shared by pin and unpin; the operation id is assigned in the reducer, so ids follow the
    // order in which events are handled.
    private suspend fun mutate(
        artifactId: String,
        type: MutationType,
        target: MySpaceMutationTarget,
    ): Boolean {
        val result = CompletableDeferred<Boolean>()
        events.send(
            Event.MutationRequested(
                artifactId = artifactId,
                type = type,
                target = target,
                result = result,
            ),
        )
        return result.await()
    }

    // Dispatches every Event subtype; the when is exhaustive over the sealed interface, so a new
    // subtype must get a branch here.
    private fun reduce(event: Event) {
        when (event) {
            is Event.FirstPageRequested -> handleFirstPageRequested(event)
            is Event.FirstPageCompleted -> handleFirstPageCompleted(event)
            is Event.NextPageRequested -> handleNextPageRequested(event)
            is Event.NextPageCompleted -> handleNextPageCompleted(event)
            is Event.SearchFirstPageRequested -> handleSearchFirstPageRequested(event)
            is Event.SearchFirstPageCompleted -> handleSearchFirstPageCompleted(event)
            is Event.SearchNextPageRequested -> handleSearchNextPageRequested(event)
            is Event.SearchNextPageCompleted -> handleSearchNextPageCompleted(event)
            is Event.LarkAuthorizationRequested -> handleLarkAuthorizationRequested(event)
            is Event.LarkAuthorizationCompleted -> handleLarkAuthorizationCompleted(event)
            is Event.LarkFirstPageRequested -> handleLarkFirstPageRequested(event)
            is Event.LarkFirstPageCompleted -> handleLarkFirstPageCompleted(event)
            is Event.LarkNextPageRequested -> handleLarkNextPageRequested(event)
            is Event.LarkNextPageCompleted -> handleLarkNextPageCompleted(event)
            is Event.MutationRequested -> handleMutationRequested(event)
            is Event.MutationCompleted -> handleMutationCompleted(event)
            is Event.FeishuRefreshCompleted -> handleFeishuRefreshCompleted(event)
        }
    }

    // A reset also bumps searchGeneration so late search completions fail their check. Both paths
    // drop baseline overlays, so only overlays from mutations that succeed while this load runs
    // reach its reconcile.
    private fun handleFirstPageRequested(event: Event.FirstPageRequested) {
        if (event.resetAllOverlays) {
            baselineMutationOverlays.clear()
            searchMutationOverlays.clear()
            searchGeneration += 1
            activeSearchFirstPage?.result?.complete(false)
            activeSearchNextPage?.result?.complete(false)
            activeSearchFirstPage = null
            activeSearchNextPage = null
            _snapshot.value = _snapshot.value.copy(
                search = MySpaceSearchSnapshot(),
            )
        } else {
            baselineMutationOverlays.clear()
        }
        // The waiter is registered before the in-flight check, so a caller that only queues is
        // still completed by the running load.
        firstPageWaiters += event.result
        if (firstPageInFlight) {
            firstPageQueued = true
            return
        }
        startFirstPage()
    }

    // A running next-page load is resolved false and dropped, and the generation bump makes its
    // late completion fail the check in handleNextPageCompleted.
    private fun startFirstPage() {
        firstPageInFlight = true
        contentGeneration += 1
        activeNextPage?.result?.complete(false)
        activeNextPage = null
        _snapshot.value = _snapshot.value.copy(
            isLoadingFirstPage = true,
            isLoadingNextPage = false,
            nextPageFailed = false,
        )

        // Captured before launching, because the coroutine reports later and must carry the
        // generation and mutation id as of this start, not values changed by events handled
        // meanwhile.
        val generation = contentGeneration
        val operationVersion = nextOperationId
        repositoryScope.launch {
            val page = requestPage(null)
            events.send(
                Event.FirstPageCompleted(
                    generation = generation,
                    operationVersion = operationVersion,
                    result = page,
                ),
            )
        }
    }

    // On failure with a request queued, a new load starts and the waiters keep waiting; otherwise
    // every waiter gets the outcome. On success the queued flag is simply cleared and no second
    // load runs.
    private fun handleFirstPageCompleted(event: Event.FirstPageCompleted) {
        // Completions from superseded first-page requests are ignored.
        if (!firstPageInFlight || event.generation != contentGeneration) return
        val page = event.result
        if (page == null) {
            if (firstPageQueued) {
                firstPageQueued = false
                startFirstPage()
                return
            }
            _snapshot.value = _snapshot.value.copy(isLoadingFirstPage = false)
            completeFirstPageWaiters(false)
            return
        }

        // Overlays the page now agrees with are consumed: one with operation id 5 is dropped when
        // this load started at nextOperationId 7 and the page shows the same pinned state, but
        // kept if the load started at 4.
        val artifacts = reconcileSnapshot(
            remoteArtifacts = page.items,
            requestOperationVersion = event.operationVersion,
            consumeConfirmedOverlays = true,
        )
        _snapshot.value = _snapshot.value.copy(
            artifacts = artifacts,
            total = page.total,
            pinnedCount = adjustedPinnedCount(page, artifacts),
            nextPageToken = page.nextPageToken.normalizedToken(),
            hasLoadedFirstPage = true,
            isLoadingFirstPage = false,
            isLoadingNextPage = false,
            nextPageFailed = false,
        )
        // Only this page's items are sent for a status refresh; ids already refreshing are
        // skipped.
        refreshFeishuArtifacts(page.items)
        completeFirstPageWaiters(true)
    }

    // Clears both flags and the waiter list, giving every waiter the same outcome.
    private fun completeFirstPageWaiters(success: Boolean) {
        firstPageInFlight = false
        firstPageQueued = false
        firstPageWaiters.forEach { waiter -> waiter.complete(success) }
        firstPageWaiters.clear()
    }


    private fun handleNextPageRequested(event: Event.NextPageRequested) {
        val current = _snapshot.value
        val nextPageToken = current.nextPageToken
        // A next page needs a stored token and no first-page or next-page load running; any other
        // request resolves false at once.
        if (!firstPageInFlight && activeNextPage == null && nextPageToken != null) {
            // The request records contentGeneration and nextOperationId so its completion can be
            // matched and reconciled against mutations made before it began.
            val request = NextPageRequest(nextPageToken, contentGeneration, nextOperationId, result = event.result)
            activeNextPage = request
            _snapshot.value = current.copy(
                isLoadingNextPage = true,
                nextPageFailed = false,
            )
            repositoryScope.launch { events.send(Event.NextPageCompleted(request, requestPage(nextPageToken))) }
        } else {
            event.result.complete(false)
        }
    }

    private fun handleNextPageCompleted(event: Event.NextPageCompleted) {
        val request = activeNextPage
        // Ignore responses that no longer belong to the current page load.
        if (request == null || request !== event.request || request.generation != contentGeneration) return
        activeNextPage = null
        val page = event.result
        // A failed next page keeps the loaded items and token and sets nextPageFailed, so a retry
        // uses the same token.
        if (page == null) {
            _snapshot.value = _snapshot.value.copy(
                isLoadingNextPage = false,
                nextPageFailed = true,
            )
            request.result.complete(false)
            return
        }
        // Keep the loaded order and append only artifacts that are not present yet.
        val merged = LinkedHashMap<String, MySpaceArtifact>()
        _snapshot.value.artifacts.forEach { merged[it.id] = it }
        page.items.forEach { if (it.id !in merged) merged[it.id] = it }
        // consumeConfirmedOverlays is false here, so overlays are consumed only when a first page
        // loads.
        val reconciled = reconcileSnapshot(merged.values.toList(), request.operationVersion, consumeConfirmedOverlays = false)
        _snapshot.value = _snapshot.value.copy(
            artifacts = reconciled,
            total = page.total,
            pinnedCount = _snapshot.value.pinnedCount,
            nextPageToken = page.nextPageToken.normalizedToken(),
            isLoadingNextPage = false,
            nextPageFailed = false,
        )
        refreshFeishuArtifacts(page.items)
        request.result.complete(true)
    }

    // Each new search supersedes the previous one: older requests resolve false, search overlays
    // are dropped, and the search snapshot restarts with only the query and a loading flag.
    private fun handleSearchFirstPageRequested(event: Event.SearchFirstPageRequested) {
        val query = event.query
        if (query == null) {
            event.result.complete(false)
            return
        }
        searchGeneration += 1
        activeSearchFirstPage?.result?.complete(false)
        activeSearchNextPage?.result?.complete(false)
        activeSearchFirstPage = null
        activeSearchNextPage = null
        searchMutationOverlays.clear()
        val current = _snapshot.value
        val request = SearchPageRequest(query, null, searchGeneration, event.result)
        activeSearchFirstPage = request
        _snapshot.value = current.copy(
            search = MySpaceSearchSnapshot(
                query = query,
                isLoadingFirstPage = true,
            ),
        )
        repositoryScope.launch { events.send(Event.SearchFirstPageCompleted(request, requestPage(pageToken = null, query = query))) }
    }

    private fun handleSearchFirstPageCompleted(event: Event.SearchFirstPageCompleted) {
        val request = event.request
        // Accepted only if it is still the active request, from the current generation and for the
        // query in the snapshot; a reset or newer search fails the first check because it clears
        // activeSearchFirstPage.
        if (activeSearchFirstPage !== request ||
            request.generation != searchGeneration ||
            _snapshot.value.search.query != request.query
        ) {
            // The deferred may already have been completed with false when the request was
            // superseded; completing a completed CompletableDeferred has no effect.
            request.result.complete(false)
            return
        }
        activeSearchFirstPage = null
        val page = event.result
        if (page == null) {
            _snapshot.value = _snapshot.value.copy(
                search = MySpaceSearchSnapshot(
                    query = request.query,
                    isLoadingFirstPage = false,
                ),
            )
            request.result.complete(false)
            return
        }
        // Search overlays were cleared when this search started, so any applied here come from
        // mutations that finished during the request.
        val visible = reconcileSearchSnapshot(page.items)
        _snapshot.value = _snapshot.value.copy(
            search = MySpaceSearchSnapshot(
                query = request.query,
                artifacts = visible,
                total = page.total,
                pinnedCount = adjustedSearchPinnedCount(page, visible),
                nextPageToken = page.nextPageToken.normalizedToken(),
                hasLoadedFirstPage = true,
            ),
        )
        request.result.complete(true)
    }

    private fun handleSearchNextPageRequested(event: Event.SearchNextPageRequested) {
        val search = _snapshot.value.search
        val query = event.query
        val nextPageToken = search.nextPageToken
        // Rejects a missing query, a query other than the loaded one, a missing token, and any
        // search load already running.
        if (query == null ||
            search.query != query ||
            nextPageToken == null ||
            activeSearchFirstPage != null ||
            activeSearchNextPage != null
        ) {
            event.result.complete(false)
            return
        }
        val request = SearchPageRequest(query, nextPageToken, searchGeneration, event.result)
        activeSearchNextPage = request
        _snapshot.value = _snapshot.value.copy(
            search = search.copy(
                isLoadingNextPage = true,
                nextPageFailed = false,
            ),
        )
        repositoryScope.launch { events.send(Event.SearchNextPageCompleted(request, requestPage(nextPageToken, query))) }
    }

    private fun handleSearchNextPageCompleted(event: Event.SearchNextPageCompleted) {
        val request = event.request
        if (activeSearchNextPage !== request ||
            request.generation != searchGeneration ||
            _snapshot.value.search.query != request.query
        ) {
            request.result.complete(false)
            return
        }
        activeSearchNextPage = null
        val page = event.result
        if (page == null) {
            _snapshot.value = _snapshot.value.copy(
                search = _snapshot.value.search.copy(
                    isLoadingNextPage = false,
                    nextPageFailed = true,
                ),
            )
            request.result.complete(false)
            return
        }
        // Keep the loaded order and append only artifacts that are not present yet.
        val merged = LinkedHashMap<String, MySpaceArtifact>()
        _snapshot.value.search.artifacts.forEach { merged[it.id] = it }
        page.items.forEach { if (it.id !in merged) merged[it.id] = it }
        // Runs the overlays again over the whole merged list, so a change made after the first
        // search page is kept on older items too.
        val visible = reconcileSearchSnapshot(merged.values.toList())
        _snapshot.value = _snapshot.value.copy(
            search = _snapshot.value.search.copy(
                artifacts = visible,
                total = page.total,
                nextPageToken = page.nextPageToken.normalizedToken(),
                isLoadingNextPage = false,
                nextPageFailed = false,
            ),
        )
        request.result.complete(true)
    }


    // Whatever the provider, the outcome is stored in the single larkAuth field.
    private fun handleLarkAuthorizationRequested(event: Event.LarkAuthorizationRequested) {
        activeLarkAuthCheck?.result?.complete(false)
        val request = ConnectorAuthRequest(event.provider, event.result)
        activeLarkAuthCheck = request
        _snapshot.value = _snapshot.value.copy(
            larkAuth = _snapshot.value.larkAuth.copy(isChecking = true),
        )
        repositoryScope.launch {
            val authorized = requestConnectorAuthorization(event.provider)
            events.send(Event.LarkAuthorizationCompleted(request, authorized))
        }
    }

    private fun handleLarkAuthorizationCompleted(event: Event.LarkAuthorizationCompleted) {
        val request = event.request
        // Equality compares the provider and the deferred. A stale completion returns without
        // touching its deferred, which was completed false when it was superseded.
        if (activeLarkAuthCheck != request) return
        activeLarkAuthCheck = null
        _snapshot.value = _snapshot.value.copy(
            larkAuth = MySpaceConnectorAuthSnapshot(
                hasChecked = true,
                isChecking = false,
                isAuthorized = event.authorized,
            ),
        )
        request.result.complete(event.authorized)
    }

    private fun handleLarkFirstPageRequested(event: Event.LarkFirstPageRequested) {
        larkGeneration += 1
        activeLarkFirstPage?.result?.complete(false)
        activeLarkNextPage?.result?.complete(false)
        activeLarkFirstPage = null
        activeLarkNextPage = null
        // Loading flags on both lists are cleared first because the superseded request may have
        // belonged to either list.
        _snapshot.value = _snapshot.value.copy(
            lark = _snapshot.value.lark.copy(isLoadingFirstPage = false, isLoadingNextPage = false),
            larkSearch = _snapshot.value.larkSearch.copy(isLoadingFirstPage = false, isLoadingNextPage = false),
        )
        val request = LarkPageRequest(event.query, null, larkGeneration, event.result)
        activeLarkFirstPage = request
        _snapshot.value = if (event.query == null) {
            _snapshot.value.copy(
                lark = _snapshot.value.lark.copy(isLoadingFirstPage = true, isLoadingNextPage = false, nextPageFailed = false),
            )
        } else {
            // Searching again for the same query keeps the loaded items while loading; a different
            // query starts from an empty tab snapshot.
            val current = _snapshot.value.larkSearch.takeIf { it.query == event.query }
                ?: MySpaceTabSnapshot(query = event.query)
            _snapshot.value.copy(
                larkSearch = current.copy(isLoadingFirstPage = true, isLoadingNextPage = false, nextPageFailed = false),
            )
        }
        repositoryScope.launch {
            val result = requestLarkPage(event.query, null)
            events.send(Event.LarkFirstPageCompleted(request, result))
        }
    }

    private fun handleLarkFirstPageCompleted(event: Event.LarkFirstPageCompleted) {
        val request = event.request
        if (activeLarkFirstPage != request || request.generation != larkGeneration) {
            request.result.complete(false)
            return
        }
        activeLarkFirstPage = null
        val page = event.result
        // Failure keeps the existing items and token; success replaces the whole tab snapshot,
        // which also resets nextPageFailed.
        val current = if (page == null) {
            val existing = if (request.query == null) _snapshot.value.lark else _snapshot.value.larkSearch
            existing.copy(isLoadingFirstPage = false, isLoadingNextPage = false)
        } else {
            MySpaceTabSnapshot(
                query = request.query,
                artifacts = page.items,
                nextPageToken = page.nextPageToken.normalizedToken(),
                hasLoadedFirstPage = true,
            )
        }
        _snapshot.value = if (request.query == null) {
            _snapshot.value.copy(lark = current)
        } else {
            _snapshot.value.copy(larkSearch = current)
        }
        request.result.complete(page != null)
    }

    private fun handleLarkNextPageRequested(event: Event.LarkNextPageRequested) {
        // The list is chosen only by whether the query is null, and the token is read from that
        // list.
        val current = if (event.query == null) _snapshot.value.lark else _snapshot.value.larkSearch
        val pageToken = current.nextPageToken
        // Any running `lark` load of either list blocks a next page, as does a missing token.
        if (pageToken == null || activeLarkFirstPage != null || activeLarkNextPage != null) {
            event.result.complete(false)
            return
        }
        val request = LarkPageRequest(event.query, pageToken, larkGeneration, event.result)
        activeLarkNextPage = request
        val loading = current.copy(isLoadingNextPage = true, nextPageFailed = false)
        _snapshot.value = if (event.query == null) {
            _snapshot.value.copy(lark = loading)
        } else {
            _snapshot.value.copy(larkSearch = loading)
        }
        repositoryScope.launch {
            val result = requestLarkPage(event.query, pageToken)
            events.send(Event.LarkNextPageCompleted(request, result))
        }
    }

    private fun handleLarkNextPageCompleted(event: Event.LarkNextPageCompleted) {
        val request = event.request
        if (activeLarkNextPage != request || request.generation != larkGeneration) {
            request.result.complete(false)
            return
        }
        activeLarkNextPage = null
        val current = if (request.query == null) _snapshot.value.lark else _snapshot.value.larkSearch
        val page = event.result
        val updated = if (page == null) {
            current.copy(isLoadingNextPage = false, nextPageFailed = true)
        } else {
            val merged = LinkedHashMap<String, MySpaceArtifact>()
            current.artifacts.forEach { merged[it.id] = it }
            // putIfAbsent keeps the copy already loaded when a later page repeats an id.
            page.items.forEach { merged.putIfAbsent(it.id, it) }
            current.copy(
                artifacts = merged.values.toList(),
                nextPageToken = page.nextPageToken.normalizedToken(),
                isLoadingNextPage = false,
                nextPageFailed = false,
            )
        }
        _snapshot.value = if (request.query == null) {
            _snapshot.value.copy(lark = updated)
        } else {
            _snapshot.value.copy(larkSearch = updated)
        }
        request.result.complete(page != null)
    }

    // Operation ids start at 1 and grow by one per request across all artifacts, so they order
    // every mutation.
    private fun handleMutationRequested(event: Event.MutationRequested) {
        nextOperationId += 1
        val mutation = Mutation(nextOperationId, event.artifactId, event.type, event.target, event.result)
        mutationQueues.getOrPut(event.artifactId) { ArrayDeque() }.addLast(mutation)
        // Mutations for different artifacts run concurrently; those for the same artifact wait in
        // its queue.
        if (!activeMutations.containsKey(event.artifactId)) {
            startNextMutation(event.artifactId)
        }
    }


    // Pops the next mutation for this id, marks it active and launches its request; an empty or
    // missing queue removes the id's entry instead.
    private fun startNextMutation(artifactId: String) {
        val queue = mutationQueues[artifactId]
        if (queue.isNullOrEmpty()) {
            mutationQueues.remove(artifactId)
            return
        }
        val mutation = queue.removeFirst()
        activeMutations[artifactId] = mutation
        repositoryScope.launch {
            val success = executeMutation(mutation)
            events.send(Event.MutationCompleted(mutation, success))
        }
    }

    private fun handleMutationCompleted(event: Event.MutationCompleted) {
        val activeMutation = activeMutations[event.mutation.artifactId]
        // Only the completion of the active mutation for that artifact, matched by operation id,
        // is accepted.
        if (activeMutation == null || activeMutation.operationId != event.mutation.operationId) return
        activeMutations.remove(event.mutation.artifactId)
        if (event.success) {
            // On failure nothing in the snapshot changes; the caller only receives false.
            applySuccessfulMutation(event.mutation)
        }
        activeMutation.result.complete(event.success)
        // The next queued mutation for this artifact starts only after this one's result has been
        // delivered.
        startNextMutation(event.mutation.artifactId)
    }

    // Works from the current snapshot, not the state when the mutation was requested. If the
    // artifact is no longer in the target list, the change is dropped with no overlay and no count
    // change.
    private fun applySuccessfulMutation(mutation: Mutation) {
        val current = _snapshot.value
        val baseline = when (mutation.target) {
            MySpaceMutationTarget.Baseline -> current.artifacts
            MySpaceMutationTarget.Search -> current.search.artifacts
        }
        val currentArtifact = baseline.firstOrNull { it.id == mutation.artifactId } ?: return
        val updated = when (mutation.type) {
            MutationType.Pin -> currentArtifact.copy(pinnedAt = nowMillis())
            MutationType.Unpin -> currentArtifact.copy(pinnedAt = null)
        }
        val overlayOwners = when (mutation.target) {
            MySpaceMutationTarget.Baseline -> baselineMutationOverlays
            MySpaceMutationTarget.Search -> searchMutationOverlays
        }
        // The overlay records the artifact as it now is, so later page loads keep showing this
        // change until reconcileSnapshot consumes it.
        overlayOwners[mutation.artifactId] = MutationOverlay(mutation.operationId, updated)
        // Pinning an unpinned artifact gives +1, unpinning a pinned one -1, and a state already
        // held gives 0; a pinnedCount of 3 becomes 4 after a fresh pin and never drops below 0.
        val pinDelta = when {
            updated.isPinned && !currentArtifact.isPinned -> 1L
            !updated.isPinned && currentArtifact.isPinned -> -1L
            else -> 0L
        }
        _snapshot.value = when (mutation.target) {
            MySpaceMutationTarget.Baseline -> current.copy(
                artifacts = current.artifacts.applyBaselineMutation(
                    updatedArtifact = updated,
                    mutation = mutation,
                ),
                pinnedCount = (current.pinnedCount + pinDelta).coerceAtLeast(0L),
            )
            MySpaceMutationTarget.Search -> {
                val updatedSearch = current.search
                    .copy(
                        artifacts = current.search.artifacts.map { artifact ->
                            if (artifact.id == mutation.artifactId) updated else artifact
                        },
                        pinnedCount = (current.search.pinnedCount + pinDelta).coerceAtLeast(0L),
                    )
                current.copy(
                    search = updatedSearch,
                )
            }
        }
    }

    // A pin posts an empty body to the artifact's pin path and an unpin sends a delete to the same
    // path.
    private suspend fun executeMutation(mutation: Mutation): Boolean {
        val result = when (mutation.type) {
            MutationType.Pin -> httpClient.postResult(
                hostType = KmpHostType.Remote,
                path = mutationPath(mutation.artifactId),
                body = "",
                contentType = "",
                options = REQUEST_OPTIONS,
                deserializer = MySpaceMutationResponse.serializer(),
            )
            MutationType.Unpin -> httpClient.deleteResult(
                hostType = KmpHostType.Remote,
                path = mutationPath(mutation.artifactId),
                options = REQUEST_OPTIONS,
                deserializer = MySpaceMutationResponse.serializer(),
            )
        }
        val response = result.data
        // A missing response body also fails, since a null code is not equal to 0.
        val failure = result.statusCode !in 200..299 ||
            result.error != null ||
            response?.code != 0L
        if (failure) {
            KmpALog.httpFailure(
                tag = LOG_TAG,
                operation = mutation.type.name.lowercase(Locale.ROOT),
                endpoint = mutationPath(mutation.artifactId),
                statusCode = result.statusCode,
                businessCode = response?.code,
                headers = result.headers,
                errorType = result.error?.let { it::class.simpleName } ?: "BusinessFailure",
                errorMessage = result.error?.message ?: response?.message ?: result.statusMessage,
                fields = mapOf("artifact_id" to mutation.artifactId),
            )
        }
        return !failure
    }

    // Always asks for 20 items. A query adds the query and the pin filter, and a token selects a
    // later page. Returns null on failure, and callers then keep their current items.
    private suspend fun requestPage(
        pageToken: String?,
        query: String? = null,
    ): MySpacePage? {
        val queryParameters = buildMap {
            put("page_size", "20")
            query?.let {
                put("query", it)
                put("pin_filter", "all_no_pin_priority")
            }
            pageToken?.let { put("page_token", it) }
        }
        val result = httpClient.getResult(
            hostType = KmpHostType.Remote,
            path = "/api/remote/v1/my_space/artifacts",
            queries = queryParameters,
            options = REQUEST_OPTIONS,
            deserializer = KmpBusinessResponse.serializer(MySpacePageDto.serializer()),
        )
        // logBusinessFailure returning true marks the response as failed, and the page is dropped.
        if (result.logBusinessFailure(
                tag = LOG_TAG,
                operation = if (query == null) "load_page" else "search",
                endpoint = LIST_PATH,
                successCodes = setOf(SUCCESS_CODE),
                fields = mapOf("page_token" to pageToken.orEmpty()),
            )
        ) {
            return null
        }
        // Past that check, only a body with business code 0 and data yields a page.
        val response = result.data?.takeIf { it.code == 0L }
        return response?.data?.toDomain()
    }


    // Asks the connector service about just this provider and reports whether it is active.
    private suspend fun requestConnectorAuthorization(provider: String): Boolean {
        val response = httpClient.postResult(
            hostType = KmpHostType.ConnectorAPI,
            path = CONNECTOR_CONNECTIONS_PATH,
            body = json.encodeToString(
                ConnectorConnectionsRequestDto(providers = listOf(provider))
            ),
            options = CONNECTOR_REQUEST_OPTIONS,
            deserializer = ConnectorConnectionsResponseDto.serializer()
        )
        // A missing body or result list counts as unauthorized, and any unauthorized outcome is
        // logged, even when the HTTP call itself succeeded.
        return (response.data?.result ?: emptyList()).any {
            it.provider == provider && it.status == "ACTIVE"
        }.also { authorized ->
            if (!authorized) {
                KmpALog.httpFailure(
                    tag = LOG_TAG,
                    operation = "connector_authorization",
                    endpoint = CONNECTOR_CONNECTIONS_PATH,
                    statusCode = response.statusCode,
                    headers = response.headers,
                    errorType = response.error?.let { it::class.simpleName } ?: "ResponseValidationFailure",
                    errorMessage = response.error?.message ?: response.statusMessage,
                    fields = mapOf("provider" to provider)
                )
            }
        }
    }

    // Builds the same 20-item query as requestPage, minus the pin filter, and returns null when
    // the response is logged as a failure or its code is not SUCCESS_CODE.
    private suspend fun requestLarkPage(query: String?, pageToken: String?): MySpaceLarkPage? {
        val params = mutableMapOf("page_size" to "20")
        query?.let { params["query"] = it }
        pageToken?.let { params["page_token"] = it }
        val response = httpClient.getResult(
            hostType = KmpHostType.Remote,
            path = LARK_LIST_PATH,
            queries = params,
            options = REQUEST_OPTIONS,
            deserializer = KmpBusinessResponse.serializer(MySpaceLarkPageDto.serializer())
        )
        if (response.logBusinessFailure(
                tag = LOG_TAG,
                operation = "load_lark_page",
                endpoint = LARK_LIST_PATH,
                successCodes = setOf(SUCCESS_CODE),
                fields = mapOf("page_token" to pageToken.orEmpty())
            )
        ) return null
        return response.data?.takeIf { it.code == SUCCESS_CODE }?.data?.toDomain()
    }

    // Ids already in flight are skipped; they are released when the completion event is handled.
    private fun refreshFeishuArtifacts(artifacts: List<MySpaceArtifact>) {
        // For ids ["a", "", "a", "b"] with "b" already refreshing, only ["a"] is sent.
        val artifactIds = artifacts.filter { it.isFeishuDocument }
            .map { it.id }
            .filter { it.isNotBlank() }
            .distinct()
            .filterNot { refreshingFeishuArtifactIds.contains(it) }
        if (artifactIds.isEmpty()) return
        // Ids are marked before the launch, so a page handled before this call returns does not
        // send them again.
        refreshingFeishuArtifactIds += artifactIds
        repositoryScope.launch {
            val response = httpClient.postResult(
                hostType = KmpHostType.Remote,
                path = REFRESH_LINK_STATUS_PATH,
                body = json.encodeToString(FeishuRefreshRequestDto(artifactIds = artifactIds)),
                options = REQUEST_OPTIONS,
                deserializer = KmpBusinessResponse.serializer(FeishuRefreshResponseDto.serializer())
            )
            // A failure is logged, but the completion event is still sent so the ids are released.
            response.logBusinessFailure(
                tag = LOG_TAG,
                operation = "refresh_lark_artifacts",
                endpoint = REFRESH_LINK_STATUS_PATH,
                successCodes = setOf(SUCCESS_CODE),
                fields = mapOf("artifact_count" to artifactIds.size)
            )
            val business = response.data?.takeIf { it.code == SUCCESS_CODE }
            val refreshData = business?.data
            // Results merge only when the business code is 0 and canMergeResults is true;
            // otherwise an empty list is sent with shouldMerge false.
            val shouldMerge = refreshData?.canMergeResults() == true
            val results = refreshData
                ?.takeIf { it.canMergeResults() }
                ?.results
                .orEmpty()
                .map { it.toPatch() }
            events.send(
                Event.FeishuRefreshCompleted(
                    artifactIds = artifactIds.toSet(),
                    shouldMerge = shouldMerge,
                    results = results
                )
            )
        }
    }

    // Ids are released first in every case. Patches apply only to the main artifact list, so
    // search results and ids no longer listed stay unchanged.
    private fun handleFeishuRefreshCompleted(event: Event.FeishuRefreshCompleted) {
        refreshingFeishuArtifactIds.removeAll(event.artifactIds)
        if (!event.shouldMerge) return
        if (event.results.isEmpty()) return
        val resultsByArtifactId = event.results.associateBy { it.artifactId }
        val updatedArtifacts = _snapshot.value.artifacts.map { artifact ->
            val result = resultsByArtifactId[artifact.id] ?: return@map artifact
            when (result.state) {
                // A Changed patch keeps the current display name when the patch carries none.
                FeishuRefreshState.Changed -> artifact.copy(
                    displayName = result.displayName ?: artifact.displayName,
                    feishuStatus = MySpaceFeishuStatus.Available
                )
                FeishuRefreshState.Empty -> artifact.copy(feishuStatus = MySpaceFeishuStatus.EmptyTitle)
                FeishuRefreshState.NoPermission -> artifact.copy(feishuStatus = MySpaceFeishuStatus.NoPermission)
                FeishuRefreshState.NotFoundOrInvalid -> artifact.copy(feishuStatus = MySpaceFeishuStatus.NotFoundOrInvalid)
                FeishuRefreshState.Ignore -> artifact
            }
        }
        _snapshot.value = _snapshot.value.copy(artifacts = updatedArtifacts)
    }

    // overlays over the remote artifacts.
    private fun reconcileSnapshot(
        remoteArtifacts: List<MySpaceArtifact>,
        requestOperationVersion: Long,
        consumeConfirmedOverlays: Boolean,
    ): List<MySpaceArtifact> {
        // An overlay is consumed only if its mutation was requested before this page request began
        // and the page shows the same pinned state.
        if (consumeConfirmedOverlays) {
            val remoteById = remoteArtifacts.associateBy { artifact -> artifact.id }
            baselineMutationOverlays.entries.removeAll { (artifactId, overlay) ->
                overlay.operationId <= requestOperationVersion &&
                    remoteById[artifactId]?.isPinned == overlay.artifact.isPinned
            }
        }

        // Remote order is kept. An overlay replaces its artifact in place, and one whose artifact
        // is missing from the list is appended at the end, so overlaid items outlive a page that
        // lacks them.
        val reconciled = linkedMapOf<String, MySpaceArtifact>()
        remoteArtifacts.forEach { artifact -> reconciled[artifact.id] = artifact }
        baselineMutationOverlays.values.forEach { overlay ->
            reconciled[overlay.artifact.id] = overlay.artifact
        }
        return reconciled.values.toList()
    }

    // Search results only take overlays for artifacts that are already present.
    private fun reconcileSearchSnapshot(remoteArtifacts: List<MySpaceArtifact>): List<MySpaceArtifact> {
        val reconciled = linkedMapOf<String, MySpaceArtifact>()
        remoteArtifacts.forEach { artifact -> reconciled[artifact.id] = artifact }
        searchMutationOverlays.values.forEach { overlay ->
            if (reconciled.containsKey(overlay.artifact.id)) {
                reconciled[overlay.artifact.id] = overlay.artifact
            }
        }
        return reconciled.values.toList()
    }

    // Counts only the overlays left after reconcile. If the page reports 10 pinned and one overlay
    // pins an item the page shows unpinned, or one absent from the page, the result is 11; the
    // result never goes below 0.
    private fun adjustedPinnedCount(
        page: MySpacePage,
        artifacts: List<MySpaceArtifact>,
    ): Long {
        val originalById = page.items.associate { artifact -> artifact.id to artifact.isPinned }
        val currentById = artifacts.associate { artifact -> artifact.id to artifact.isPinned }
        val overlayDelta = baselineMutationOverlays.values.fold(0L) { delta, overlay ->
            val originalPinned = originalById[overlay.artifact.id] ?: false
            val currentPinned = currentById[overlay.artifact.id] ?: originalPinned
            delta + when {
                currentPinned && !originalPinned -> 1L
                !currentPinned && originalPinned -> -1L
                else -> 0L
            }
        }
        return (page.pinnedCount + overlayDelta).coerceAtLeast(0)
    }

    // If the page reports 3 pinned, 2 of its items are pinned and 3 are pinned after the overlays,
    // the count becomes 3 + 3 - 2 = 4, never below 0.
    private fun adjustedSearchPinnedCount(
        page: MySpacePage,
        artifacts: List<MySpaceArtifact>,
    ): Long {
        val originalVisiblePinnedCount = page.items.count { artifact -> artifact.isPinned }.toLong()
        val currentVisiblePinnedCount = artifacts.count { artifact -> artifact.isPinned }.toLong()
        return (page.pinnedCount + currentVisiblePinnedCount - originalVisiblePinnedCount).coerceAtLeast(0)
    }

    // For the id "a b" this yields LIST_PATH followed by "/a%20b/pin".
    private fun mutationPath(artifactId: String): String {
        return "$LIST_PATH/${encodePathSegment(artifactId)}/pin"
    }

    // Percent-encodes every UTF-8 byte outside the unreserved URL character set.
    private fun encodePathSegment(value: String): String {
        val encoded = StringBuilder()
        value.encodeToByteArray().forEach { byte ->
            val char = byte.toInt() and 0xff
            val isUnreserved =
                char in 'a'.code..'z'.code ||
                    char in 'A'.code..'Z'.code ||
                    char in '0'.code..'9'.code ||
                    char == '-'.code ||
                    char == '_'.code ||
                    char == '.'.code ||
                    char == '~'.code
            if (isUnreserved) {
                encoded.append(char.toChar())
            } else {
                encoded.append('%')
                encoded.append("0123456789ABCDEF"[char ushr 4])
                encoded.append("0123456789ABCDEF"[char and 0x0f])
            }
        }
        return encoded.toString()
    }

    // Replaces the mutated artifact; a pin also moves it to the front of the list.
    private fun List<MySpaceArtifact>.applyBaselineMutation(
        updatedArtifact: MySpaceArtifact,
        mutation: Mutation,
    ): List<MySpaceArtifact> {
        // For [A, B, C], pinning C gives [C', A, B], while unpinning B gives [A, B', C].
        val artifactsWithUpdate = map { artifact ->
            if (artifact.id == mutation.artifactId) updatedArtifact else artifact
        }
        return when (mutation.type) {
            MutationType.Pin -> listOf(updatedArtifact) +
                artifactsWithUpdate.filterNot { artifact -> artifact.id == mutation.artifactId }
            MutationType.Unpin -> artifactsWithUpdate
        }
    }

    // A blank token becomes null, which the next-page handlers treat as having no further page.
    private fun String?.normalizedToken(): String? = this?.takeIf { it.isNotBlank() }

    // Trims the text and turns an empty result into null.
    private fun String?.normalizedQuery(): String? = this?.trim()?.takeIf { it.isNotEmpty() }

    private enum class MutationType {
        Pin,
        Unpin,
    }

    // Compared by data-class equality on completion; because the deferred is part of the equality,
    // two checks for the same provider still differ.
    private data class ConnectorAuthRequest(
        val provider: String,
        val result: CompletableDeferred<Boolean>,
    )

    // Requests and their completions that the repository handles.
    private sealed interface Event {
        /**
         * artifactIds lists every id that was sent, so all of them can be released even when
         * nothing merges.
         */
        data class FeishuRefreshCompleted(
            val artifactIds: Set<String>,
            val shouldMerge: Boolean,
            val results: List<FeishuRefreshPatch>,
        ) : Event

        /**
         * A null result marks a failed request; generation and operationVersion are the values
         * captured in startFirstPage.
         */
        data class FirstPageCompleted(
            val generation: Long,
            val operationVersion: Long,
            val result: MySpacePage?,
        ) : Event

        data class FirstPageRequested(
            val resetAllOverlays: Boolean,
            val result: CompletableDeferred<Boolean>,
        ) : Event

        data class LarkAuthorizationCompleted(
            val request: ConnectorAuthRequest,
            val authorized: Boolean,
        ) : Event

        data class NextPageRequested(val result: CompletableDeferred<Boolean>) : Event
        data class NextPageCompleted(val request: NextPageRequest, val result: MySpacePage?) : Event
        data class SearchFirstPageCompleted(val request: SearchPageRequest, val result: MySpacePage?) : Event
        data class LarkFirstPageRequested(val query: String?, val result: CompletableDeferred<Boolean>) : Event
        data class LarkNextPageRequested(val query: String?, val result: CompletableDeferred<Boolean>) : Event
        data class LarkNextPageCompleted(val request: LarkPageRequest, val result: MySpaceLarkPage?) : Event
        data class LarkFirstPageCompleted(val request: LarkPageRequest, val result: MySpaceLarkPage?) : Event
        data class LarkAuthorizationRequested(
            val provider: String,
            val result: CompletableDeferred<Boolean>,
        ) : Event
        data class MutationRequested(
            val artifactId: String,
            val type: MutationType,
            val target: MySpaceMutationTarget,
            val result: CompletableDeferred<Boolean>,
        ) : Event
        data class MutationCompleted(
            val mutation: Mutation,
            val success: Boolean,
        ) : Event

        data class SearchFirstPageRequested(
            val query: String?,
            val result: CompletableDeferred<Boolean>,
        ) : Event

        data class SearchNextPageRequested(
            val query: String?,
            val result: CompletableDeferred<Boolean>,
        ) : Event

        data class SearchNextPageCompleted(
            val request: SearchPageRequest,
            val result: MySpacePage?,
        ) : Event
    }

    // Its completion is matched by identity against activeNextPage and by generation against
    // contentGeneration.
    private data class NextPageRequest(
        val token: String,
        val generation: Long,
        val operationVersion: Long,
        val result: CompletableDeferred<Boolean>,
    )

    private data class SearchPageRequest(
        val query: String,
        val token: String?,
        val generation: Long,
        val result: CompletableDeferred<Boolean>,
    )

    private data class LarkPageRequest(
        val query: String?,
        val token: String?,
        val generation: Long,
        val result: CompletableDeferred<Boolean>,
    )

    // operationId orders this mutation against others and against page requests.
    private data class Mutation(
        val operationId: Long,
        val artifactId: String,
        val type: MutationType,
        val target: MySpaceMutationTarget,
        val result: CompletableDeferred<Boolean>,
    )

    // operationId is compared with a page request's recorded nextOperationId to decide whether the
    // page could already reflect this change.
    private data class MutationOverlay(
        val operationId: Long,
        val artifact: MySpaceArtifact,
    )

    companion object {
        private const val CONNECTOR_ACTIVE_STATUS = "ACTIVE"
        private const val CONNECTOR_CONNECTIONS_PATH = "/trae/api/v3/ListConnectorConnections"
        private const val HEX = "0123456789ABCDEF"
        private const val LARK_LIST_PATH = "/api/remote/v1/my_space/lark/list"
        private const val LIST_PATH = "/api/remote/v1/my_space/artifacts"
        private const val LOG_TAG = "KMP.MySpace"
        private const val PAGE_SIZE = "20"
        private const val REFRESH_LINK_STATUS_PATH = "/api/remote/v1/my_space/artifacts/refresh_link_artifact_status"
        private const val SEARCH_PIN_FILTER = "all_no_pin_priority"
        private const val SUCCESS_CODE = 0L

        /**
         * Artifact, `lark` and refresh calls use the JWT authorization option; the connector call
         * uses the token option.
         */
        private val REQUEST_OPTIONS = KmpHttpRequestOptions(auth = KmpRequestAuth.CloudIdeJwtAuthorization)
        private val CONNECTOR_REQUEST_OPTIONS = KmpHttpRequestOptions(auth = KmpRequestAuth.CloudIdeToken)
        /**
         * Used here only to encode the connector and refresh request bodies.
         */
        private val json = Json { ignoreUnknownKeys = true }
    }
}
