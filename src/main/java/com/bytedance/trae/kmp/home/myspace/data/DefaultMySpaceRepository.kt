package com.bytedance.trae.kmp.home.myspace.data

import com.bytedance.trae.kmp.network.KmpHttpClient
import com.bytedance.trae.kmp.network.KmpHttpRequestOptions
import com.bytedance.trae.kmp.network.KmpRequestAuth
import com.bytedance.trae.kmp.repository.repositoryScope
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
import kotlinx.serialization.json.Json

/**
 * nowMillis defaults to the system clock in epoch milliseconds and can be replaced to fix time.
 */
class DefaultMySpaceRepository(
    private val httpClient: KmpHttpClient,
    ownerScope: CoroutineScope,
    repositoryDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val nowMillis: () -> Long = { Clock.System.now().toEpochMilliseconds() },
) : MySpaceRepository {
    // The scope is built from ownerScope, so the reducer loop below runs on repositoryDispatcher.
    private val repositoryScope = repositoryScope(ownerScope, repositoryDispatcher)
    private val _snapshot = MutableStateFlow(MySpaceSnapshot())
    override val snapshot: StateFlow<MySpaceSnapshot> = _snapshot.asStateFlow()
    // Unlimited capacity means send never suspends, so a caller waits only on its own result and
    // never on other callers' queued events.
    private val events = Channel<Event>(Channel.UNLIMITED)
    private val firstPageWaiters = mutableListOf<CompletableDeferred<Boolean>>()
    private val mutationQueues = mutableMapOf<String, ArrayDeque<Mutation>>()
    private val activeMutations = mutableMapOf<String, Mutation>()
    private val baselineMutationOverlays = mutableMapOf<String, MutationOverlay>()
    private val searchMutationOverlays = mutableMapOf<String, MutationOverlay>()
    private var contentGeneration = 0L
    private var searchGeneration = 0L
    private var larkGeneration = 0L
    private var nextOperationId = 0L
    private var firstPageInFlight = false
    private var firstPageQueued = false
    private var activeNextPage: NextPageRequest? = null
    private var activeSearchFirstPage: SearchPageRequest? = null
    private var activeSearchNextPage: SearchPageRequest? = null
    private var activeLarkFirstPage: LarkPageRequest? = null
    private var activeLarkNextPage: LarkPageRequest? = null
    private var activeLarkAuthCheck: ConnectorAuthRequest? = null
    private val refreshingFeishuArtifactIds = mutableSetOf<String>()

    init {
        // Events are reduced one at a time, in the order they were sent.
        repositoryScope.launch {
            for (event in events) {
                reduce(event)
            }
        }
    }

    // Suspends until the reducer completes the deferred; false asks for a first page without a
    // reset.
    override suspend fun loadFirstPage(): Boolean {
        val result = CompletableDeferred<Boolean>()
        events.send(Event.FirstPageRequested(false, result))
        return result.await()
    }

    // Same event as loadFirstPage, but true asks the reducer to reset before loading.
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

    // The query is normalized before it is queued, so the event already carries the normalized
    // form.
    override suspend fun loadSearchFirstPage(query: String): Boolean {
        val result = CompletableDeferred<Boolean>()
        events.send(Event.SearchFirstPageRequested(query.normalizedQuery(), result))
        return result.await()
    }

    // Normalized the same way as loadSearchFirstPage.
    override suspend fun loadSearchNextPage(query: String): Boolean {
        val result = CompletableDeferred<Boolean>()
        events.send(Event.SearchNextPageRequested(query.normalizedQuery(), result))
        return result.await()
    }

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
         * These two option sets differ only in their auth scheme.
         */
        private val REQUEST_OPTIONS = KmpHttpRequestOptions(auth = KmpRequestAuth.CloudIdeJwtAuthorization)
        private val CONNECTOR_REQUEST_OPTIONS = KmpHttpRequestOptions(auth = KmpRequestAuth.CloudIdeToken)
        /**
         * Response fields not declared in the model are skipped instead of failing the decode.
         */
        private val json = Json { ignoreUnknownKeys = true }
    }
}
