package com.bytedance.trae.kmp.home.myspace.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

// Handlers for Lark authorization, Lark first and next page requests, and queued artifact mutations.
class DefaultMySpaceRepository : MySpaceRepository {
    private lateinit var events: Channel<Event>
    private lateinit var repositoryScope: CoroutineScope
    private lateinit var _snapshot: MutableStateFlow<MySpaceSnapshot>

    private lateinit var mutationQueues: MutableMap<String, ArrayDeque<Mutation>>
    private lateinit var activeMutations: MutableMap<String, Mutation>
    private var activeLarkFirstPage: LarkPageRequest? = null
    private var activeLarkNextPage: LarkPageRequest? = null
    private var activeLarkAuthCheck: ConnectorAuthRequest? = null
    private var larkGeneration = 0L
    private var nextOperationId = 0L

    private fun handleLarkAuthorizationRequested(event: Event.LarkAuthorizationRequested) {
        // A new check replaces the pending one. Its caller gets false now, and its later
        // completion is dropped by the identity check in the completion handler.
        activeLarkAuthCheck?.result?.complete(false)
        val request = ConnectorAuthRequest(event.provider, event.result)
        activeLarkAuthCheck = request
        _snapshot.value = _snapshot.value.copy(
            larkAuth = _snapshot.value.larkAuth.copy(checking = true),
        )
        // The fetch runs in the scope, and its result comes back as an event, so only the handlers
        // change the snapshot and the active request.
        repositoryScope.launch {
            val authorized = requestConnectorAuthorization(event.provider)
            events.send(Event.LarkAuthorizationCompleted(request, authorized))
        }
    }

    private fun handleLarkAuthorizationCompleted(event: Event.LarkAuthorizationCompleted) {
        val request = event.request
        if (activeLarkAuthCheck != request) return
        activeLarkAuthCheck = null
        _snapshot.value = _snapshot.value.copy(
            larkAuth = MySpaceConnectorAuthSnapshot(
                checked = true,
                checking = false,
                authorized = event.authorized,
            ),
        )
        request.result.complete(event.authorized)
    }

    private fun handleLarkFirstPageRequested(event: Event.LarkFirstPageRequested) {
        // The generation bump, together with clearing both active requests, makes any in-flight
        // next-page completion stale as well.
        larkGeneration += 1
        activeLarkFirstPage?.result?.complete(false)
        activeLarkNextPage?.result?.complete(false)
        activeLarkFirstPage = null
        activeLarkNextPage = null
        val request = LarkPageRequest(event.query, null, larkGeneration, event.result)
        activeLarkFirstPage = request
        _snapshot.value = if (event.query == null) {
            _snapshot.value.copy(
                lark = _snapshot.value.lark.copy(loading = true, loadingMore = false, exhausted = false),
            )
        } else {
            // Search tab state is reused only for the same query. A different query starts from an
            // empty tab.
            val current = _snapshot.value.larkSearch.takeIf { it.query == event.query }
                ?: MySpaceTabSnapshot(query = event.query)
            _snapshot.value.copy(
                larkSearch = current.copy(loading = true, loadingMore = false, exhausted = false),
            )
        }
        repositoryScope.launch {
            val result = requestLarkPage(event.query, null)
            events.send(Event.LarkFirstPageCompleted(request, result))
        }
    }

    private fun handleLarkFirstPageCompleted(event: Event.LarkFirstPageCompleted) {
        val request = event.request
        // Each first-page request bumps larkGeneration, so a completion from a superseded first or
        // next page fails this check. Its caller gets false and the snapshot is left untouched.
        if (activeLarkFirstPage != request || request.generation != larkGeneration) {
            request.result.complete(false)
            return
        }
        activeLarkFirstPage = null
        val page = event.result
        val current = if (page == null) {
            // A failed first page keeps whatever was already shown and only clears the loading
            // flags.
            val existing = if (request.query == null) _snapshot.value.lark else _snapshot.value.larkSearch
            existing.copy(loading = false, loadingMore = false)
        } else {
            MySpaceTabSnapshot(
                query = request.query,
                artifacts = page.items,
                nextPageToken = page.nextPageToken.normalizedToken(),
                loaded = true,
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
        val current = if (event.query == null) _snapshot.value.lark else _snapshot.value.larkSearch
        val pageToken = current.nextPageToken
        // No nextPageToken means there are no more pages. Paging is also refused while a first
        // page or another next page is still in flight.
        if (pageToken == null || activeLarkFirstPage != null || activeLarkNextPage != null) {
            event.result.complete(false)
            return
        }
        val request = LarkPageRequest(event.query, pageToken, larkGeneration, event.result)
        activeLarkNextPage = request
        val loading = current.copy(loadingMore = true, exhausted = false)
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
            // A failed next page marks the tab exhausted but keeps the loaded items and the token.
            current.copy(loadingMore = false, exhausted = true)
        } else {
            // Existing items keep their order and their version. A new item whose id is already
            // present is dropped. For example, [a, b] plus page [b', c] gives [a, b, c].
            val merged = LinkedHashMap<String, MySpaceArtifact>()
            current.artifacts.forEach { merged[it.id] = it }
            page.items.forEach { merged.putIfAbsent(it.id, it) }
            current.copy(
                artifacts = merged.values.toList(),
                nextPageToken = page.nextPageToken.normalizedToken(),
                loadingMore = false,
                exhausted = false,
            )
        }
        _snapshot.value = if (request.query == null) {
            _snapshot.value.copy(lark = updated)
        } else {
            _snapshot.value.copy(larkSearch = updated)
        }
        request.result.complete(page != null)
    }

    private fun handleMutationRequested(event: Event.MutationRequested) {
        nextOperationId += 1
        val mutation = Mutation(nextOperationId, event.artifactId, event.type, event.target, event.result)
        mutationQueues.getOrPut(event.artifactId) { ArrayDeque() }.addLast(mutation)
        // Mutations for one artifact run one at a time in request order. Another mutation starts
        // only when none is active for that artifact.
        if (!activeMutations.containsKey(event.artifactId)) {
            startNextMutation(event.artifactId)
        }
    }

}
