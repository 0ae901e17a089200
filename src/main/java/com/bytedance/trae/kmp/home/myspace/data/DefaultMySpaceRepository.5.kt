package com.bytedance.trae.kmp.home.myspace.data

import com.bytedance.trae.kmp.log.KmpALog
import com.bytedance.trae.kmp.log.logBusinessFailure
import com.bytedance.trae.kmp.network.KmpBusinessResponse
import com.bytedance.trae.kmp.network.KmpHostType
import com.bytedance.trae.kmp.network.KmpHttpClient
import com.bytedance.trae.kmp.network.KmpHttpRequestOptions
import java.util.Locale
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class DefaultMySpaceRepository(
    private val httpClient: KmpHttpClient,
    private val nowMillis: () -> Long = System::currentTimeMillis,
) : MySpaceRepository {
    /**
     * SupervisorJob keeps one failed mutation coroutine from cancelling the others.
     */
    private val repositoryScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val _snapshot = MutableStateFlow(MySpaceSnapshot())
    /**
     * Unbounded, so send from a finished mutation never suspends.
     */
    private val events = Channel<Event>(Channel.UNLIMITED)
    private val mutationQueues = mutableMapOf<String, ArrayDeque<Mutation>>()
    private val activeMutations = mutableMapOf<String, Mutation>()
    private val baselineMutationOverlays = mutableMapOf<String, MutationOverlay>()
    private val searchMutationOverlays = mutableMapOf<String, MutationOverlay>()

    override val snapshot: StateFlow<MySpaceSnapshot> = _snapshot.asStateFlow()

    private fun startNextMutation(artifactId: String) {
        val queue = mutationQueues[artifactId]
        // The empty queue is removed so the map does not keep an entry for every artifact ever
        // mutated.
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
        // A completion whose operationId no longer matches the active mutation for this artifact
        // is stale and is dropped without touching state or starting the next mutation.
        if (activeMutation == null || activeMutation.operationId != event.mutation.operationId) return
        activeMutations.remove(event.mutation.artifactId)
        if (event.success) {
            applySuccessfulMutation(event.mutation)
        }
        // The deferred completes only after the snapshot is updated, so a caller resuming on true
        // already sees the new pin state.
        activeMutation.result.complete(event.success)
        // Mutations for one artifact run strictly one at a time; the next queued one starts only
        // here.
        startNextMutation(event.mutation.artifactId)
    }

    private fun applySuccessfulMutation(mutation: Mutation) {
        val current = _snapshot.value
        val baseline = when (mutation.target) {
            MySpaceMutationTarget.Baseline -> current.artifacts
            MySpaceMutationTarget.Search -> current.search.artifacts
        }
        // If the artifact is no longer in the targeted list, the success leaves no overlay and no
        // count change.
        val currentArtifact = baseline.firstOrNull { it.id == mutation.artifactId } ?: return
        val updated = when (mutation.type) {
            // The pin time is taken from the local clock, not from the server response.
            MutationType.Pin -> currentArtifact.copy(pinnedAt = nowMillis())
            MutationType.Unpin -> currentArtifact.copy(pinnedAt = null)
        }
        val overlayOwners = when (mutation.target) {
            MySpaceMutationTarget.Baseline -> baselineMutationOverlays
            MySpaceMutationTarget.Search -> searchMutationOverlays
        }
        overlayOwners[mutation.artifactId] = MutationOverlay(mutation.operationId, updated)
        // Pinning an already pinned artifact gives a delta of 0, so repeated pins do not inflate
        // the count.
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

    private suspend fun executeMutation(mutation: Mutation): Boolean {
        val result = when (mutation.type) {
            // Pin and Unpin hit the same path; only the method differs, POST with an empty body
            // versus DELETE.
            MutationType.Pin -> httpClient.postResult(
                hostType = KmpHostType.Remote,
                path = mutationPath(mutation.artifactId),
                body = "",
                contentType = "",
                requestOptions = REQUEST_OPTIONS,
                deserializer = MySpaceMutationResponse.serializer(),
            )
            MutationType.Unpin -> httpClient.deleteResult(
                hostType = KmpHostType.Remote,
                path = mutationPath(mutation.artifactId),
                requestOptions = REQUEST_OPTIONS,
                deserializer = MySpaceMutationResponse.serializer(),
            )
        }
        val response = result.data
        // A missing body also counts as failure, because a null code is not equal to 0.
        val failure = result.statusCode !in 200..299 ||
            result.error != null ||
            response?.code != 0L
        if (failure) {
            KmpALog.httpFailure(
                category = "KMP.MySpace",
                operation = mutation.type.name.lowercase(Locale.ROOT),
                path = mutationPath(mutation.artifactId),
                statusCode = result.statusCode,
                responseCode = response?.code,
                headers = result.headers,
                errorType = result.error?.let { it::class.simpleName } ?: "BusinessFailure",
                errorMessage = result.error?.message ?: response?.message ?: result.statusMessage,
                businessFields = mapOf("artifact_id" to mutation.artifactId),
            )
        }
        return !failure
    }

    private suspend fun requestPage(
        pageToken: String?,
        query: String? = null,
    ): MySpacePage? {
        val queryParameters = buildMap {
            put("page_size", "20")
            // A search adds both the query and the pin filter; a plain page load sends neither.
            query?.let {
                put("query", it)
                put("pin_filter", "all_no_pin_priority")
            }
            // Omitted on the first page, when no token is known yet.
            pageToken?.let { put("page_token", it) }
        }
        val result = httpClient.getResult(
            hostType = KmpHostType.Remote,
            path = "/api/remote/v1/my_space/artifacts",
            queryParameters = queryParameters,
            requestOptions = REQUEST_OPTIONS,
            deserializer = KmpBusinessResponse.serializer(MySpacePageDto.serializer()),
        )
        if (result.logBusinessFailure(
                category = "KMP.MySpace",
                operation = if (query == null) "load_page" else "search",
                path = "/api/remote/v1/my_space/artifacts",
                successCodes = setOf(0L),
                businessFields = mapOf("page_token" to pageToken.orEmpty()),
            )
        ) {
            return null
        }
        // Any non-zero code or missing data yields null, the same as a logged failure.
        val response = result.data?.takeIf { it.code == 0L }
        return response?.data?.toDomain()
    }

    private enum class MutationType {
        Pin,
        Unpin,
    }

    private sealed interface Event {
        class MutationCompleted(
            val mutation: Mutation,
            val success: Boolean,
        ) : Event
    }

    private data class Mutation(
        val operationId: Long,
        val type: MutationType,
        val artifactId: String,
        val target: MySpaceMutationTarget,
        val result: CompletableDeferred<Boolean>,
    )

    private data class MutationOverlay(
        val operationId: Long,
        val artifact: MySpaceArtifact,
    )

    companion object {
        private val REQUEST_OPTIONS: KmpHttpRequestOptions = KmpHttpRequestOptions(
            headers = mapOf("x-use-ppe" to "1", "x-tt-env" to "ppe_kmp_plateform"),
        )
    }
}
