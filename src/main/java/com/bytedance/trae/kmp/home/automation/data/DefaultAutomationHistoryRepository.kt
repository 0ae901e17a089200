/*
 * Keeps a paged, newest-first list of executions for one task and exposes it as a StateFlow. The
 * list comes from either a remote scheduled-task executions endpoint or a local conversations
 * endpoint. Every change to shared state goes through one unlimited event channel that a single
 * coroutine drains, so currentRequest, nextRequestId, queuedRefreshWaiters and _state are only
 * touched inside reduce. Public calls enqueue a Requested event carrying a CompletableDeferred and
 * suspend until it completes. Fetches run in their own coroutines and report back as Completed or
 * Cancelled events. Incoming pages are merged with existing entries by id, with a terminal status
 * winning over a non-terminal one.
 */
package com.bytedance.trae.kmp.home.automation.data

import com.bytedance.trae.kmp.host.KmpHostEnvironment
import com.bytedance.trae.kmp.log.KmpALog
import com.bytedance.trae.kmp.log.logBusinessFailure
import com.bytedance.trae.kmp.network.KmpBusinessResponse
import com.bytedance.trae.kmp.network.KmpHostType
import com.bytedance.trae.kmp.network.KmpHttpClient
import com.bytedance.trae.kmp.network.KmpHttpRequestOptions
import com.bytedance.trae.kmp.network.KmpRequestAuth
import com.bytedance.trae.kmp.repository.repositoryScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * The language and timezone providers are called on every fetch, so a change in their values
 * applies from the next request onward. The source decides which endpoint and which page-token
 * format are used for the repository's whole life.
 */
class DefaultAutomationHistoryRepository(
    private val source: AutomationHistorySource = AutomationHistorySource.Remote,
    private val taskId: String,
    private val httpClient: KmpHttpClient,
    ownerScope: CoroutineScope,
    private val languageProvider: () -> String = { KmpHostEnvironment.languageCode },
    private val timezoneProvider: () -> String = { TimeZone.currentSystemDefault().id },
    repositoryDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : AutomationHistoryRepository {
    // Every coroutine this class launches, both the reducer loop and each fetch, runs in this
    // scope.
    private val scope = ownerScope.repositoryScope(repositoryDispatcher)
    // Because capacity is unlimited, trySend from removeExecution and from the cancellation
    // handler is never refused for lack of room.
    private val events = Channel<Event>(Channel.UNLIMITED)
    private val _state = MutableStateFlow(AutomationHistoryState())
    override val state: StateFlow<AutomationHistoryState> = _state.asStateFlow()
    // Collects callers of refreshAfterCurrent that arrived while a fetch was running. They all
    // share a single Refresh started once that fetch ends.
    private val queuedRefreshWaiters = mutableListOf<CompletableDeferred<Boolean>>()
    // At most one fetch is in flight, and null means idle. Its id is compared against completions
    // so that a superseded fetch cannot change the state.
    private var currentRequest: Request? = null
    // Pre-incremented in startRequest, so the first request gets id 1.
    private var nextRequestId = 0L

    init {
        // This is the only consumer of the channel. Events are handled one at a time in send
        // order, which is why the mutable fields need no locking.
        scope.launch { for (event in events) reduce(event) }
    }

    // Each entry point returns true when a page was applied, or for Initial when the first page
    // was already loaded. It returns false when the request is rejected, superseded or fails. It
    // throws if the repository is cancelled first.
    override suspend fun loadFirstPage(): Boolean = request(RequestKind.Initial)
    override suspend fun refresh(): Boolean = request(RequestKind.Refresh)
    override suspend fun refreshAfterCurrent(): Boolean = request(RequestKind.RefreshAfterCurrent)
    override suspend fun loadNextPage(): Boolean = request(RequestKind.NextPage)
    // Blank ids are ignored. Routing the removal through the channel orders it relative to page
    // results already queued.
    override fun removeExecution(executionId: String) {
        if (executionId.isNotBlank()) events.trySend(Event.ExecutionRemoved(executionId))
    }

    private suspend fun request(kind: RequestKind): Boolean {
        val result = CompletableDeferred<Boolean>()
        // If the repository's job completes with an error before the reducer answers, the deferred
        // fails with that cause, so the caller does not suspend forever.
        val handle = scope.coroutineContext[Job]?.invokeOnCompletion { error ->
            if (error != null) result.completeExceptionally(error)
        }
        try {
            events.send(Event.Requested(kind = kind, result = result))
            return result.await()
        } finally {
            // Disposes the completion handler once the call ends, so finished calls leave no
            // handlers on the scope's job.
            handle?.dispose()
        }
    }

    private fun reduce(event: Event) {
        // Removing an execution filters the items only; the next-page token and loading flags stay
        // as they are.
        when (event) {
            is Event.Requested -> handleRequested(event)
            is Event.Completed -> handleCompleted(event)
            is Event.Cancelled -> handleCancelled(event)
            is Event.ExecutionRemoved -> _state.value = _state.value.copy(
                items = _state.value.items.filter { it.id != event.executionId },
            )
        }
    }

    private fun handleRequested(event: Event.Requested) {
        // Once the scope is inactive, new requests are answered with false instead of launching a
        // fetch.
        if (!scope.isActive) {
            event.result.complete(false)
            return
        }
        when (event.kind) {
            // When idle, this is an ordinary Refresh. When busy, the caller is queued. For
            // example, two callers arriving during a NextPage fetch both receive the result of one
            // Refresh that starts after it.
            RequestKind.RefreshAfterCurrent -> if (currentRequest == null) {
                startRequest(RequestKind.Refresh, token = null, waiters = listOf(event.result))
            } else {
                queuedRefreshWaiters += event.result
            }

            RequestKind.NextPage -> {
                val nextToken = _state.value.nextPageToken
                // A next page is refused while any fetch runs, or when there is no token, either
                // because the list ended or because no first page has loaded yet.
                if (currentRequest != null || nextToken == null) event.result.complete(false)
                else startRequest(RequestKind.NextPage, nextToken, listOf(event.result))
            }

            // Initial is idempotent: once a first page has loaded it reports true without
            // fetching, and it reports false while any other fetch is running.
            RequestKind.Initial -> when {
                _state.value.hasLoadedFirstPage -> event.result.complete(true)
                currentRequest != null -> event.result.complete(false)
                else -> startRequest(RequestKind.Initial, token = null, waiters = listOf(event.result))
            }

            // Refresh always starts and replaces currentRequest. If a NextPage with id 3 was
            // running, the new Refresh gets id 4, and the later completion for 3 is treated as
            // stale, so its waiters get false.
            RequestKind.Refresh -> startRequest(RequestKind.Refresh, token = null, waiters = listOf(event.result))
        }
    }

    private fun startRequest(
        kind: RequestKind,
        token: String?,
        waiters: List<CompletableDeferred<Boolean>>,
    ) {
        val request = Request(
            id = ++nextRequestId,
            kind = kind,
            token = token,
            waiters = waiters,
        )
        // Set before the fetch launches so that requests handled next already see the repository
        // as busy.
        currentRequest = request
        // Initial and Refresh clear every other loading flag. NextPage only sets its own flag and
        // leaves the others unchanged.
        _state.value = when (kind) {
            RequestKind.Initial -> _state.value.copy(
                isLoadingFirstPage = true,
                isRefreshing = false,
                isLoadingNextPage = false,
                nextPageFailed = false,
            )

            RequestKind.Refresh -> _state.value.copy(
                isRefreshing = true,
                isLoadingFirstPage = false,
                isLoadingNextPage = false,
                nextPageFailed = false,
            )

            RequestKind.NextPage -> _state.value.copy(isLoadingNextPage = true, nextPageFailed = false)
            // Never reached, because handleRequested and startQueuedRefreshIfNeeded start
            // RefreshAfterCurrent requests as Refresh.
            RequestKind.RefreshAfterCurrent -> error("RefreshAfterCurrent must be normalized before starting")
        }
        // The network call runs outside the reducer. Only its outcome re-enters it, as an event.
        scope.launch {
            try {
                events.send(Event.Completed(request, fetchPage(token)))
            } catch (error: CancellationException) {
                // trySend is used because this coroutine is already cancelled and cannot suspend
                // on send. Rethrowing keeps the cancellation visible to the scope.
                events.trySend(Event.Cancelled(request, error))
                throw error
            }
        }
    }

    private fun handleCompleted(event: Event.Completed) {
        // A stale completion from a request replaced by a newer Refresh fails its own waiters with
        // false. It leaves the state and the queued refresh waiters untouched.
        if (currentRequest?.id != event.request.id) {
            event.request.waiters.forEach { it.complete(false) }
            return
        }
        currentRequest = null
        val previous = _state.value
        val page = event.page
        // A successful Initial or Refresh (the else branch) rebuilds the whole state. Old items
        // absent from the page are dropped and the flags reset to defaults. Old entries are only
        // used to merge into fresh items with the same id.
        _state.value = when {
            // On failure the items are kept and loading flags cleared. nextPageFailed is set only
            // when the failed request was NextPage.
            page == null -> previous.copy(
                isLoadingFirstPage = false,
                isRefreshing = false,
                isLoadingNextPage = false,
                nextPageFailed = event.request.kind == RequestKind.NextPage,
            )

            // Old and new items are grouped by id, with old ones first in each group, then folded
            // through mergeExecution. For example, "a" stored as finished and returned again as
            // running stays finished.
            event.request.kind == RequestKind.NextPage -> previous.copy(
                isLoadingFirstPage = false,
                isRefreshing = false,
                isLoadingNextPage = false,
                nextPageFailed = false,
                nextPageToken = page.nextPageToken?.takeIf(String::isNotBlank),
                items = sortExecutions(
                    (previous.items + page.items)
                        .groupBy { it.id }
                        .values
                        .map { group -> group.drop(1).fold(group.first(), ::mergeExecution) },
                ),
            )

            else -> AutomationHistoryState(
                hasLoadedFirstPage = true,
                nextPageToken = page.nextPageToken?.takeIf(String::isNotBlank),
                items = sortExecutions(
                    page.items.map { fresh -> mergeExecution(old = previous.items.firstOrNull { it.id == fresh.id }, fresh = fresh) },
                ),
            )
        }
        // Waiters learn success only by whether a page arrived. The queued refresh starts after
        // currentRequest is cleared and the new state is written.
        event.request.waiters.forEach { it.complete(page != null) }
        startQueuedRefreshIfNeeded()
    }

    private fun handleCancelled(event: Event.Cancelled) {
        // Only the current request resets the flags, so a stale cancellation cannot stop a newer
        // fetch's loading indicator.
        if (currentRequest?.id == event.request.id) {
            currentRequest = null
            _state.value = _state.value.copy(
                isLoadingFirstPage = false,
                isRefreshing = false,
                isLoadingNextPage = false,
            )
        }
        // Waiters of the cancelled request and every queued refresh waiter are failed with the
        // cancellation, whether or not that request was still current.
        event.request.waiters.forEach { it.completeExceptionally(event.error) }
        queuedRefreshWaiters.forEach { it.completeExceptionally(event.error) }
        queuedRefreshWaiters.clear()
    }

    private fun startQueuedRefreshIfNeeded() {
        if (queuedRefreshWaiters.isEmpty()) return
        // The list is copied before clearing because the same mutable list is reused for later
        // queued callers.
        val waiters = queuedRefreshWaiters.toList()
        queuedRefreshWaiters.clear()
        startRequest(RequestKind.Refresh, token = null, waiters = waiters)
    }

    // Cancellation is rethrown so it is not turned into a failed page. Any other throwable is
    // logged and becomes null, which handleCompleted treats as a failure.
    private suspend fun fetchPage(token: String?): Page? = try {
        when (source) {
            AutomationHistorySource.Remote -> fetchRemotePage(token)
            is AutomationHistorySource.Local -> fetchLocalPage(source, token)
        }
    } catch (error: CancellationException) {
        throw error
    } catch (error: Throwable) {
        KmpALog.error(
            LOG_TAG,
            "load_history",
            mapOf(
                "stage" to "local",
                "task_id" to taskId,
                "logid" to "unavailable",
                "error_type" to (error::class.simpleName ?: "Throwable"),
                "error_message" to (error.message ?: ""),
            ),
        )
        null
    }

    private suspend fun fetchRemotePage(token: String?): Page? {
            val result = httpClient.getResult(
                hostType = KmpHostType.Remote,
                path = "/api/remote/v1/scheduled_tasks/$taskId/executions",
                headers = mapOf(
                    "X-Trae-Client-Type" to "mobile",
                    "X-Preferenced-Language" to normalizedLanguage(languageProvider()),
                    "X-Trae-User-Timezone" to timezoneProvider(),
                ),
                queries = buildMap {
                    // The first page sends no page_token; later pages pass back the server's
                    // opaque token unchanged.
                    put("page_size", PAGE_SIZE.toString())
                    token?.let { put("page_token", it) }
                },
                options = OPTIONS,
                deserializer = KmpBusinessResponse.serializer(AutomationExecutionListDataDto.serializer()),
            )
            val envelope = result.data
            // When the helper reports a business failure for a code outside REMOTE_SUCCESS_CODES,
            // the fetch yields null.
            if (result.logBusinessFailure(
                    tag = LOG_TAG,
                    operation = "load_history",
                    endpoint = "/api/remote/v1/scheduled_tasks/$taskId/executions",
                    successCodes = REMOTE_SUCCESS_CODES,
                    fields = mapOf("task_id" to taskId, "page_token" to token.orEmpty()),
                )
            ) return null
            // A missing envelope after a passing check throws here. fetchPage catches that and
            // turns it into a failed page.
            requireNotNull(envelope)
            val dto = envelope.data
            // A missing data object gives an empty page with no next token. Entries with blank ids
            // are dropped by mapExecution.
            return Page(
                items = dto?.items.orEmpty().mapNotNull(::mapExecution),
                nextPageToken = dto?.nextPageToken,
            )
    }

    private suspend fun fetchLocalPage(
        source: AutomationHistorySource.Local,
        token: String?,
    ): Page? {
        // For the local source the page token is a stringified page index. A null or non-numeric
        // token means page 0.
        val pageIndex = token?.toIntOrNull() ?: 0
            val result = httpClient.getResult(
                hostType = KmpHostType.Ai,
                path = "/api/solo_hub/v1/conversations",
                headers = mapOf(
                    "X-Trae-Client-Type" to "mobile",
                    "X-Preferenced-Language" to normalizedLanguage(languageProvider()),
                    "X-Trae-User-Timezone" to timezoneProvider(),
                ),
                queries = mapOf(
                    "hidden_status" to "scheduled_task",
                    "scheduled_task_id" to taskId,
                    "cli_ids" to source.cliId,
                    "cli_types" to "local",
                    "page_size" to PAGE_SIZE.toString(),
                    "page_index" to pageIndex.toString(),
                    "order_by" to "updated_at",
                    "sort" to "desc",
                    "has_no_parent_conversation" to "1",
                    "has_tasks" to "1",
                ),
                options = LOCAL_OPTIONS,
                deserializer = KmpBusinessResponse.serializer(LocalAutomationHistoryDataDto.serializer()),
            )
            val envelope = result.data
            if (result.logBusinessFailure(
                    tag = LOG_TAG,
                    operation = "load_history",
                    endpoint = "/api/solo_hub/v1/conversations",
                    successCodes = LOCAL_SUCCESS_CODES,
                    fields = mapOf("task_id" to taskId, "page_token" to token.orEmpty()),
                )
            ) return null
            requireNotNull(envelope)
            val dto = envelope.data
            val items = dto?.conversations.orEmpty().mapNotNull(::mapLocalExecution)
            // Counts the items seen so far from the page index, assuming every earlier page was
            // full.
            val loaded = pageIndex * PAGE_SIZE + items.size
            return Page(
                items = items,
                nextPageToken = (pageIndex + 1).toString().takeIf {
                    loaded < (dto?.total ?: loaded)
                },
            )
    }

    // Status and failReason are lowercased, and a blank failReason becomes null. failDetail is
    // parsed only when the reason is parallel_limited.
    private fun mapExecution(dto: AutomationExecutionDto): AutomationExecution? {
        if (dto.executionId.isBlank()) return null
        val failReason = dto.failReason?.takeIf(String::isNotBlank)?.lowercase()
        return AutomationExecution(
            id = dto.executionId,
            scheduledAt = dto.scheduledAt,
            createdAt = dto.createdAt,
            status = dto.status.lowercase(),
            chatSessionId = dto.chatSessionId,
            chatSessionStatus = dto.chatSessionStatus,
            chatSessionDeleted = dto.chatSessionDeleted,
            failReason = failReason,
            failDetail = if (failReason == "parallel_limited") parseFailDetail(dto.failDetail) else null,
            retryCount = dto.retryCount,
            nextRetryAt = dto.nextRetryAt,
        )
    }

    // updatedAt fills scheduledAt, so sorting follows last activity. The status primitive is kept
    // as text and also parsed as an Int for chatSessionStatus. A blank chatSessionId marks the
    // session deleted.
    private fun mapLocalExecution(dto: LocalAutomationConversationDto): AutomationExecution? {
        if (dto.id.isBlank()) return null
        return AutomationExecution(
            id = dto.id,
            scheduledAt = dto.updatedAt,
            createdAt = dto.createdAt,
            status = (dto.status as? JsonPrimitive)?.contentOrNull.orEmpty(),
            latestTaskStatus = dto.latestTaskStatus,
            chatSessionId = dto.chatSessionId,
            chatSessionStatus = (dto.status as? JsonPrimitive)?.contentOrNull?.toIntOrNull(),
            chatSessionDeleted = dto.chatSessionId.isBlank(),
        )
    }

    // Fresh values win unless they are blank or null, in which case old ones are kept.
    // chatSessionDeleted stays true once set, and retryCount never decreases.
    private fun mergeExecution(old: AutomationExecution?, fresh: AutomationExecution): AutomationExecution {
        if (old == null) return fresh
        val oldIsTerminal = old.status in TERMINAL_STATUSES
        val freshIsTerminal = fresh.status in TERMINAL_STATUSES
        return fresh.copy(
            status = when {
                // A terminal status is never replaced by a non-terminal one. Old failed with fresh
                // running gives failed, while old running with fresh finished gives finished.
                oldIsTerminal && !freshIsTerminal -> old.status
                fresh.status.isBlank() -> old.status
                else -> fresh.status
            },
            latestTaskStatus = fresh.latestTaskStatus?.takeIf(String::isNotBlank) ?: old.latestTaskStatus,
            chatSessionId = fresh.chatSessionId?.takeIf(String::isNotBlank) ?: old.chatSessionId,
            chatSessionStatus = fresh.chatSessionStatus ?: old.chatSessionStatus,
            chatSessionDeleted = fresh.chatSessionDeleted || old.chatSessionDeleted,
            failReason = fresh.failReason?.takeIf(String::isNotBlank) ?: old.failReason,
            failDetail = fresh.failDetail ?: old.failDetail,
            retryCount = maxOf(fresh.retryCount, old.retryCount),
            nextRetryAt = fresh.nextRetryAt?.takeIf(String::isNotBlank) ?: old.nextRetryAt,
            scheduledAt = fresh.scheduledAt.ifBlank { old.scheduledAt },
            createdAt = fresh.createdAt.ifBlank { old.createdAt },
        )
    }

    private fun parseFailDetail(raw: String?): AutomationExecutionFailDetail? {
        if (raw.isNullOrBlank()) return null
        // Malformed JSON gives null instead of throwing, and unknown keys are ignored by
        // FAIL_DETAIL_JSON.
        val dto = runCatching {
            FAIL_DETAIL_JSON.decodeFromString(AutomationExecutionFailDetailDto.serializer(), raw)
        }.getOrNull() ?: return null
        return AutomationExecutionFailDetail(
            blockReason = (dto.blockReason as? JsonPrimitive)?.contentOrNull?.lowercase(),
            failReason = dto.failReason?.takeIf(String::isNotBlank)?.lowercase(),
            limit = dto.limit,
            running = dto.running,
            terminateReason = dto.terminateReason?.takeIf(String::isNotBlank)?.lowercase(),
        )
    }

    // Newest first by the first parsable timestamp, ties broken by id.
    private fun sortExecutions(items: List<AutomationExecution>): List<AutomationExecution> {
        // Unparsable timestamps yield null, so createdAt is tried next. If both fail,
        // Long.MIN_VALUE places the entry after every dated one.
        fun epochMillisOrNull(raw: String): Long? = runCatching { Instant.parse(raw).toEpochMilliseconds() }.getOrNull()
        return items.sortedWith(
            compareByDescending<AutomationExecution> { execution ->
                listOf(execution.scheduledAt, execution.createdAt)
                    .firstNotNullOfOrNull(::epochMillisOrNull)
                    ?: Long.MIN_VALUE
            }.thenBy(AutomationExecution::id),
        )
    }

    // Requested comes from callers, Completed and Cancelled from fetch coroutines, and
    // ExecutionRemoved from removeExecution.
    private sealed interface Event {
        data class Requested(val kind: RequestKind, val result: CompletableDeferred<Boolean>) : Event
        data class Completed(val request: Request, val page: Page?) : Event
        data class Cancelled(val request: Request, val error: CancellationException) : Event
        data class ExecutionRemoved(val executionId: String) : Event
    }

    private enum class RequestKind { Initial, Refresh, RefreshAfterCurrent, NextPage }
    // waiters holds every deferred to be completed with this request's outcome, which is more than
    // one only for a queued refresh.
    private data class Request(val id: Long, val kind: RequestKind, val token: String?, val waiters: List<CompletableDeferred<Boolean>>)
    private data class Page(val items: List<AutomationExecution>, val nextPageToken: String?)

    // Only the prefix matters. For example, zh-TW maps to zh-cn and ja-JP maps to ja, while any
    // other value, including an empty one, maps to en.
    private fun normalizedLanguage(raw: String): String = when {
        raw.lowercase().startsWith("zh") -> "zh-cn"
        raw.lowercase().startsWith("ja") -> "ja"
        else -> "en"
    }

    private companion object {
        const val LOG_TAG = "KMP.AutomationHistory"
        const val PAGE_SIZE = 20
        /**
         * The two endpoints report success with different business codes: 0 for remote and 200 for
         * local.
         */
        val REMOTE_SUCCESS_CODES: Set<Long> = setOf(0L)
        val LOCAL_SUCCESS_CODES: Set<Long> = setOf(200L)
        val TERMINAL_STATUSES = setOf("finished", "failed", "stopped")
        val FAIL_DETAIL_JSON = Json { ignoreUnknownKeys = true }
        val OPTIONS = KmpHttpRequestOptions(
            operationName = "automation_scheduled_task_executions",
            auth = KmpRequestAuth.CloudIdeJwtAuthorization,
        )
        /**
         * Unlike OPTIONS, no auth is set here, so the local request uses whatever the client
         * applies by default.
         */
        val LOCAL_OPTIONS = KmpHttpRequestOptions(operationName = "automation_local_history")
    }
}
