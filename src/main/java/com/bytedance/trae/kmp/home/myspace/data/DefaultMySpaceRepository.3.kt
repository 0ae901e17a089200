package com.bytedance.trae.kmp.home.myspace.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class DefaultMySpaceRepository : MySpaceRepository {
    /**
     * At most one coroutine of this scope runs at a time, and the SupervisorJob keeps one failed
     * child from cancelling the others.
     */
    private val repositoryScope = CoroutineScope(Dispatchers.IO.limitedParallelism(1) + SupervisorJob())
    private val _snapshot = MutableStateFlow(MySpaceSnapshot())
    private val events = Channel<Event>(Channel.BUFFERED)
    private val searchMutationOverlays = mutableMapOf<String, MutationOverlay>()
    private var activeNextPage: NextPageRequest? = null
    private var activeSearchFirstPage: SearchPageRequest? = null
    private var activeSearchNextPage: SearchPageRequest? = null
    private var nextOperationId: Long = 0
    private var contentGeneration: Long = 0
    private var searchGeneration: Long = 0
    private var firstPageInFlight: Boolean = false

    private fun handleNextPageRequested(event: Event.NextPageRequested) {
        val current = _snapshot.value
        val nextPageToken = current.nextPageToken
        // Only one next-page load runs at a time, and none starts while the first page is loading.
        // A null token means there are no more pages. Rejected calls complete with false and leave
        // the snapshot unchanged.
        if (!firstPageInFlight && activeNextPage == null && nextPageToken != null) {
            // The operation id is captured now and passed to reconcileSnapshot when the page
            // arrives.
            val request = NextPageRequest(nextPageToken, contentGeneration, nextOperationId, result = event.result)
            activeNextPage = request
            _snapshot.value = current.copy(
                isLoadingMore = true,
                hasNextPageLoadFailure = false,
            )
            // The fetch only posts its outcome as an event. All state changes happen in
            // handleNextPageCompleted.
            repositoryScope.launch { events.send(Event.NextPageCompleted(request, requestPage(nextPageToken))) }
        } else {
            event.result.complete(false)
        }
    }

    private fun handleNextPageCompleted(event: Event.NextPageCompleted) {
        val request = activeNextPage
        // Ignore responses that no longer belong to the current page load.
        if (request == null || request !== event.request || request.generation != contentGeneration) return
        // Cleared before the failure branch so that a retry can start after an error.
        activeNextPage = null
        val page = event.result
        if (page == null) {
            _snapshot.value = _snapshot.value.copy(
                isLoadingMore = false,
                hasNextPageLoadFailure = true,
            )
            request.result.complete(false)
            return
        }
        // Keep the loaded order and append only artifacts that are not present yet.
        val merged = LinkedHashMap<String, MySpaceArtifact>()
        // Existing entries keep their position and value, and a duplicate id keeps its first
        // occurrence. For example, loaded [a, b] plus a page [b, c] gives [a, b, c] with the
        // loaded b.
        _snapshot.value.artifacts.forEach { merged[it.id] = it }
        page.items.forEach { if (it.id !in merged) merged[it.id] = it }
        val reconciled = reconcileSnapshot(merged.values.toList(), request.operationVersion, consumeConfirmedOverlays = false)
        _snapshot.value = _snapshot.value.copy(
            artifacts = reconciled,
            totalCount = page.total,
            pinnedCount = _snapshot.value.pinnedCount,
            nextPageToken = page.nextPageToken.normalizedToken(),
            isLoadingMore = false,
            hasNextPageLoadFailure = false,
        )
        refreshFeishuArtifacts(page.items)
        request.result.complete(true)
    }

    private fun handleSearchFirstPageRequested(event: Event.SearchFirstPageRequested) {
        val query = event.query
        if (query == null) {
            event.result.complete(false)
            return
        }
        // Bumping the generation makes any in-flight search completion stale. Its callers get
        // false, and the new query drops the old overlays.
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
                isLoading = true,
            ),
        )
        repositoryScope.launch { events.send(Event.SearchFirstPageCompleted(request, requestPage(pageToken = null, query = query))) }
    }

    private fun handleSearchFirstPageCompleted(event: Event.SearchFirstPageCompleted) {
        val request = event.request
        // Stale if superseded, if a newer search started, or if the shown query has changed.
        if (activeSearchFirstPage !== request ||
            request.generation != searchGeneration ||
            _snapshot.value.search.query != request.query
        ) {
            request.result.complete(false)
            return
        }
        activeSearchFirstPage = null
        val page = event.result
        // On failure the query is kept with no results and hasLoaded stays false.
        if (page == null) {
            _snapshot.value = _snapshot.value.copy(
                search = MySpaceSearchSnapshot(
                    query = request.query,
                    isLoading = false,
                ),
            )
            request.result.complete(false)
            return
        }
        val visible = reconcileSearchSnapshot(page.items)
        _snapshot.value = _snapshot.value.copy(
            search = MySpaceSearchSnapshot(
                query = request.query,
                artifacts = visible,
                totalCount = page.total,
                pinnedCount = adjustedSearchPinnedCount(page, visible),
                nextPageToken = page.nextPageToken.normalizedToken(),
                hasLoaded = true,
            ),
        )
        request.result.complete(true)
    }

    private fun handleSearchNextPageRequested(event: Event.SearchNextPageRequested) {
        val search = _snapshot.value.search
        val query = event.query
        val nextPageToken = search.nextPageToken
        // Paging is allowed only for the current query, with a token, and while no other search
        // load is running.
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
                isLoadingMore = true,
                hasNextPageLoadFailure = false,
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
                    isLoadingMore = false,
                    hasNextPageLoadFailure = true,
                ),
            )
            request.result.complete(false)
            return
        }
        // Keep the loaded order and append only artifacts that are not present yet.
        val merged = LinkedHashMap<String, MySpaceArtifact>()
        _snapshot.value.search.artifacts.forEach { merged[it.id] = it }
        page.items.forEach { if (it.id !in merged) merged[it.id] = it }
        val visible = reconcileSearchSnapshot(merged.values.toList())
        _snapshot.value = _snapshot.value.copy(
            search = _snapshot.value.search.copy(
                artifacts = visible,
                totalCount = page.total,
                nextPageToken = page.nextPageToken.normalizedToken(),
                isLoadingMore = false,
                hasNextPageLoadFailure = false,
            ),
        )
        request.result.complete(true)
    }

}
