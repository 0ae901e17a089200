package com.bytedance.trae.kmp.home.myspace.data

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class DefaultMySpaceRepository(
    private val dataSource: MySpaceDataSource,
    latestSnapshot: MySpaceSnapshot? = null,
) : MySpaceRepository {

    /**
     * SupervisorJob keeps one failed page request from cancelling the scope and the other launched
     * requests.
     */
    private val repositoryScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val _snapshot = MutableStateFlow(latestSnapshot ?: MySpaceSnapshot())
    /**
     * Unlimited capacity means send never suspends, even when it is called from the coroutines
     * that report completions.
     */
    private val events = Channel<Event>(Channel.UNLIMITED)

    private val firstPageWaiters = mutableListOf<CompletableDeferred<Boolean>>()
    private val baselineMutationOverlays = mutableMapOf<String, MutationOverlay>()
    private val searchMutationOverlays = mutableMapOf<String, MutationOverlay>()

    private var contentGeneration = 0L
    private var searchGeneration = 0L
    private var nextOperationId = 0L

    private var firstPageInFlight = false
    private var firstPageQueued = false
    private var activeNextPage: NextPageRequest? = null
    private var activeSearchFirstPage: SearchPageRequest? = null
    private var activeSearchNextPage: SearchPageRequest? = null

    override suspend fun checkLarkAuthorization(provider: String): Boolean {
        // Every public call posts an event and suspends until the handler for that event completes
        // this deferred.
        val result = CompletableDeferred<Boolean>()
        events.send(Event.LarkAuthorizationRequested(provider = provider, result = result))
        return result.await()
    }

    override suspend fun loadLarkFirstPage(query: String): Boolean {
        val result = CompletableDeferred<Boolean>()
        events.send(
            Event.LarkFirstPageRequested(
                query = query.normalizedQuery(),
                result = result,
            ),
        )
        return result.await()
    }

    override suspend fun loadLarkNextPage(query: String): Boolean {
        val result = CompletableDeferred<Boolean>()
        events.send(
            Event.LarkNextPageRequested(
                query = query.normalizedQuery(),
                result = result,
            ),
        )
        return result.await()
    }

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

    private fun handleFirstPageRequested(event: Event.FirstPageRequested) {
        // A full reset also invalidates any running search. Search waiters get false, and the
        // search snapshot is cleared along with the overlays.
        if (event.resetAllOverlays) {
            baselineMutationOverlays.clear()
            searchMutationOverlays.clear()
            searchGeneration += 1
            activeSearchFirstPage?.result?.complete(false)
            activeSearchNextPage?.result?.complete(false)
            activeSearchFirstPage = null
            activeSearchNextPage = null
            _snapshot.value = _snapshot.value.copy(
                searchSnapshot = MySpaceSearchSnapshot(),
            )
        } else {
            // Baseline overlays are cleared on every first-page request, whether or not it is a
            // full reset.
            baselineMutationOverlays.clear()
        }
        // Concurrent first-page requests share one load. While a load is running, at most one
        // rerun is queued, and every waiter gets the single final outcome.
        firstPageWaiters += event.result
        if (firstPageInFlight) {
            firstPageQueued = true
            return
        }
        startFirstPage()
    }

    private fun startFirstPage() {
        firstPageInFlight = true
        // The new generation makes later completions from older loads stale. Any pending next page
        // is failed, because its token belongs to the old list.
        contentGeneration += 1
        activeNextPage?.result?.complete(false)
        activeNextPage = null
        _snapshot.value = _snapshot.value.copy(
            isLoading = true,
            isLoadingNextPage = false,
            nextPageFailed = false,
        )

        val generation = contentGeneration
        // The operation id is captured at launch so reconciliation can tell which mutations were
        // issued after this request began.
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

    private fun handleFirstPageCompleted(event: Event.FirstPageCompleted) {
        // Completions from superseded first-page requests are ignored.
        if (!firstPageInFlight || event.generation != contentGeneration) return
        val page = event.result
        if (page == null) {
            // A failed load that has a queued rerun starts the rerun instead of failing. The
            // waiters stay pending until that rerun finishes.
            if (firstPageQueued) {
                firstPageQueued = false
                startFirstPage()
                return
            }
            // On failure, the previous items are kept and only the loading flag is cleared.
            _snapshot.value = _snapshot.value.copy(isLoading = false)
            completeFirstPageWaiters(false)
            return
        }

        val artifacts = reconcileSnapshot(
            remoteArtifacts = page.items,
            requestOperationVersion = event.operationVersion,
            consumeConfirmedOverlays = true,
        )
        _snapshot.value = _snapshot.value.copy(
            items = artifacts,
            total = page.total,
            pinnedCount = adjustedPinnedCount(page, artifacts),
            nextPageToken = page.nextPageToken.normalizedToken(),
            hasFirstPageLoaded = true,
            isLoading = false,
            isLoadingNextPage = false,
            nextPageFailed = false,
        )
        // Feishu refresh runs only after the new snapshot is published, and only on success.
        refreshFeishuArtifacts(page.items)
        completeFirstPageWaiters(true)
    }

    private fun completeFirstPageWaiters(success: Boolean) {
        firstPageInFlight = false
        // A queued rerun is dropped once a load succeeds, because that result already satisfies
        // the waiters who queued it.
        firstPageQueued = false
        firstPageWaiters.forEach { waiter -> waiter.complete(success) }
        firstPageWaiters.clear()
    }

    private enum class MutationType {
        Pin,
        Unpin,
    }
}
