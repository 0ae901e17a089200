/*
 * Keeps one account's in-memory view of conversations, hidden scheduled-task executions and cloud
 * and local task definitions, and mirrors it to a snapshot store. Its inputs are HTTP fetches,
 * server pushes and caller mutations. Public entry points only queue Event values on an unlimited
 * channel, and a single coroutine reduces them in order, so the private bookkeeping fields and
 * mutableState are changed from that loop. Network work runs in launched jobs that report back
 * with a completion event. Each such event carries the generation, activation revision or account
 * session id it started under, and the reducer drops results whose stamp no longer matches.
 * Versions from nextOperationVersion mark pushes and local mutations so that a list fetched before
 * them cannot overwrite them, and persistence writes are queued as ordered effects on a second
 * channel.
 */
package com.bytedance.trae.kmp.home.tasks

import com.bytedance.trae.kmp.log.KmpALog
import com.bytedance.trae.kmp.log.logBusinessFailure
import com.bytedance.trae.kmp.log.logIdOrUnavailable
import com.bytedance.trae.kmp.network.KmpBusinessResponse
import com.bytedance.trae.kmp.network.KmpHostType
import com.bytedance.trae.kmp.network.KmpHttpClient
import com.bytedance.trae.kmp.network.KmpHttpRequestOptions
import com.bytedance.trae.kmp.network.KmpHttpResult
import com.bytedance.trae.kmp.network.KmpRequestAuth
import com.bytedance.trae.kmp.repository.repositoryScope
import com.bytedance.trae.kmp.repository.withRepositoryContext
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement


/**
 * Readers take state.value directly, while every change goes through the events channel and
 * reduce, so callers always see a whole published TaskDomainState and never a half-applied update.
 */
internal class DefaultTaskDomainRepository(
    private val httpClient: KmpHttpClient,
    private val snapshotStore: TaskDomainSnapshotStore,
    ownerScope: CoroutineScope,
    private val languageProvider: () -> String,
    private val timezoneProvider: () -> String,
    private val nowMillis: () -> Long = { Clock.System.now().toEpochMilliseconds() },
    private val repositoryDispatcher: CoroutineDispatcher = Dispatchers.Default,
    snapshotDispatcher: CoroutineDispatcher = repositoryDispatcher,
) : TaskDomainRepository {
    // Runs the reducer loop and every network job launched by the reducer; it is built from
    // ownerScope on repositoryDispatcher, the same dispatcher the withRepositoryContext calls use.
    private val scope = ownerScope.repositoryScope(repositoryDispatcher)
    // Runs only the queued snapshot effects; snapshotDispatcher defaults to repositoryDispatcher,
    // but a separate one keeps slow store reads and writes off the reducer's dispatcher.
    private val snapshotScope = ownerScope.repositoryScope(snapshotDispatcher)
    // With unlimited capacity, trySend from the non-suspending entry points is never refused for
    // lack of room, and send from suspending callers does not wait for the reducer.
    private val events = Channel<Event>(Channel.UNLIMITED)
    // Holds persistence work as suspend lambdas, so store writes run in the order they were queued
    // even though the reducer does not wait for them.
    private val snapshotEffects = Channel<suspend () -> Unit>(Channel.UNLIMITED)
    // Replaced with a copy on every change; code that reads the value, derives new maps and writes
    // it back relies on being inside the single reducer loop, where no other change can land in
    // between.
    private val mutableState = MutableStateFlow(TaskDomainState())
    override val state: StateFlow<TaskDomainState> = mutableState.asStateFlow()

    // Bumped by activation, logout and each authoritative refresh. Source loads, pin and
    // session-delete operations, and local and detail definition requests capture it, and a
    // completion with an older value is discarded.
    private var generation = 0L
    // Bumped only by activation and logout, not by refreshes, so a conversation rename, pin or
    // delete started before a pull-to-refresh still applies when it returns.
    private var accountSessionId = 0L
    // Null while logged out or before the first activation; most reducer paths skip persistence or
    // fail the request when it is null.
    private var activeAccount: TaskAccountKey? = null
    // Bumped with each activation and logout; a snapshot load or a conversation prepared for
    // opening that carries an older revision is rejected, because the account has changed since it
    // started.
    private var activationRevision = 0L
    // At most one cloud list request runs at a time. Set by refreshAll and requestCloudPage,
    // cleared when a current-generation cloud result is reduced, and reset on activation and
    // logout.
    private var cloudRequestInFlight = false
    // Conversation mutations take ids from this counter, apart from nextOperationVersion, and
    // pendingConversationMutations compares them to tell whether a completion still owns its slot.
    private var nextMutationOperationId = 0L
    // A monotonic clock for local changes. Pushes, deletes and pin mutations pre-increment it,
    // while list requests capture its current value without incrementing. Example: the value is 7
    // when a refresh starts and a push then stamps 8, so when the list arrives with requestVersion
    // 7 the push wins because 8 > 7.
    private var nextOperationVersion = 0L
    // Remembers a refresh asked for while the cached snapshot was still loading; applySnapshot
    // consumes it once the snapshot is in place.
    private var refreshRequestedBeforeInitialization = false
    // Holds list-loading jobs so that activation and logout can cancel them; pin, mutation and
    // detail jobs are launched on scope without being added here.
    private val sourceJobs = mutableListOf<Job>()
    // Maps a task identity to the version of its in-flight pin or session-delete request, so a
    // second request for the same identity is refused until the first completes.
    private val pendingMutations = mutableMapOf<String, Long>()
    // Maps a task identity to the version of its last successful pin change, so that
    // retainNewerMutation keeps the displayed pin state against a list fetched before that change.
    private val successfulMutationVersions = mutableMapOf<String, Long>()
    // Maps a task identity to the version at which markAutomationDeleted removed it; a cloud list
    // with a lower or equal requestVersion never brings that task back.
    private val successfulDeleteVersions = mutableMapOf<String, Long>()
    // Scheduled-task pushes for listed tasks, staged by push key with their version, so
    // retainNewerScheduledTaskPushes can lay them over a list fetched before the push arrived.
    private val newerScheduledTaskDefinitions = mutableMapOf<String, Pair<Long, TaskDefinition>>()
    // Push deletes staged by push key; the prefix filter in retainNewerScheduledTaskPushes expects
    // these keys to begin with the source name and a colon.
    private val newerScheduledTaskDeletes = mutableMapOf<String, Long>()
    // Pushed definitions staged for the detail cache while a detail fetch for the same key is in
    // flight or the definition is already cached, so an older fetch result cannot replace them.
    private val newerDetailDefinitions = mutableMapOf<String, Pair<Long, TaskDefinition>>()
    // Push deletes staged for the detail cache; completeDetailDefinition turns a newer entry into
    // a Deleted result.
    private val newerDetailDeletes = mutableMapOf<String, Long>()
    // Counts in-flight detail fetches per push key. While a count exists, pushes and deletes for
    // that key are staged, and the staging is cleared only when the last fetch completes.
    private val pendingDetailDefinitionCounts = mutableMapOf<String, Int>()
    // Conversations changed locally or by push, each with its version, so a conversation list
    // fetched earlier keeps the newer copy instead of the server's stale one.
    private val newerConversations = mutableMapOf<String, Pair<Long, TaskConversation>>()
    // Conversation deletes with their version, so a list fetched before the delete does not
    // restore the conversation.
    private val newerConversationDeletes = mutableMapOf<String, Long>()
    // Maps a conversation id to the operation id of its in-flight mutation; only one rename, pin
    // or delete per conversation may run at once.
    private val pendingConversationMutations = mutableMapOf<String, Long>()
    // Callers of refreshAndAwaitCompletion, grouped by the generation whose full refresh will
    // release them.
    private val refreshWaiters = mutableMapOf<Long, MutableList<CompletableDeferred<Unit>>>()
    // Per generation, the sources of a full refresh that have not reported yet; when the set
    // empties, that generation's waiters complete.
    private val pendingFullRefreshSources = mutableMapOf<Long, MutableSet<Source>>()

    init {
        // Events are reduced one at a time; snapshot effects run in order on their own scope.
        scope.launch {
            // reduce does not suspend, so each event is fully applied before the next one is
            // taken; any slow work must be launched and report back with another event.
            for (event in events) reduce(event)
        }
        snapshotScope.launch {
            // Effects may suspend, for example to read a snapshot and send SnapshotLoaded, and
            // each effect finishes before the next starts, so a clear queued before a read always
            // runs first.
            for (effect in snapshotEffects) effect()
        }
    }

    // Only queues the request. activateNow ignores it when this account is already active and
    // initialized, and otherwise resets all bookkeeping and reloads from the snapshot store.
    override fun activate(
        account: TaskAccountKey,
        refresh: Boolean,
        migratedViewMode: TaskViewMode?,
    ) {
        events.trySend(Event.Activate(account, refresh, migratedViewMode))
    }

    // Fire and forget: requestRefresh ignores it without an account, defers it until the snapshot
    // is loaded, and drops it while any source is still loading.
    override fun refresh() {
        events.trySend(Event.Refresh)
    }

    // Suspends until every source of the refresh this call joins has reported, or until activation
    // or logout flush the waiters; if no account is active it returns at once.
    override suspend fun refreshAndAwaitCompletion() {
        val completion = CompletableDeferred<Unit>()
        events.send(Event.RefreshAndAwaitCompletion(completion))
        completion.await()
    }

    // Queued like the other events, so a logout takes effect after any events already in the
    // channel.
    override fun logout() {
        events.trySend(Event.Logout)
    }

    // The reducer accepts the catalog only for the active account and a revision higher than the
    // current one.
    override fun updateCliCatalog(snapshot: TaskCliCatalogSnapshot) {
        events.trySend(Event.CliCatalogChanged(snapshot))
    }

    override fun updatePreferences(preferences: TaskPreferences) {
        events.trySend(Event.PreferencesChanged(preferences))
    }

    override fun reconcileConversation(conversation: TaskConversation) {
        events.trySend(Event.ConversationChanged(conversation))
    }

    // Null payloads, protos other than the three handled here, and payloads the patch parsers
    // reject are all ignored without an error.
    override fun applyConversationPush(proto: Int, payload: String?) {
        if (payload == null) return
        when (proto) {
            // A stream event only changes the latest task id of a conversation that is already
            // known.
            STREAM_EVENT -> StreamEventPatch.parse(payload)?.let { patch ->
                events.trySend(Event.ConversationLatestTaskChanged(
                    id = patch.conversationId,
                    taskId = patch.taskId,
                ))
            }

            // Only a create push may add a conversation that is not yet known; an update for an
            // unknown id is dropped in the reducer.
            CONVERSATION_CREATE, CONVERSATION_UPDATE -> ConversationPatch.parse(payload)?.let {
                events.trySend(Event.ConversationPatched(it, proto == CONVERSATION_CREATE))
            }
        }
    }

    override fun deleteConversation(id: String) {
        events.trySend(Event.ConversationDeleted(id))
    }

    override fun applyConversationSnapshot(conversations: List<TaskConversation>) {
        events.trySend(Event.ManualConversationSnapshot(conversations))
    }

    override fun applyScheduledTaskPush(proto: Int, payload: String?) {
        if (payload == null) return
        // Malformed JSON is swallowed by runCatching, so a bad push is ignored rather than thrown
        // into the caller.
        val dto = runCatching {
            json.decodeFromString<DefinitionDto>(payload)
        }.getOrNull() ?: return
        // The cli type is matched case-insensitively; any value other than remote or local, or a
        // missing one, drops the push.
        val source = when (dto.cliType?.lowercase()) {
            "remote" -> TaskDefinitionSource.Cloud
            "local" -> TaskDefinitionSource.Local
            else -> return
        }
        when (proto) {
            SCHEDULED_TASK_CREATE, SCHEDULED_TASK_UPDATE -> {
                // domain may reject the DTO; then the push is ignored.
                val definition = dto.domain(source) ?: return
                // Local definitions are keyed by cliId and taskId, so a local push without a cliId
                // could not be matched and is dropped.
                if (source != TaskDefinitionSource.Cloud && definition.cliId.isNullOrBlank()) return
                events.trySend(Event.ScheduledTaskChanged(definition))
            }

            SCHEDULED_TASK_DELETE -> {
                // A delete push with a blank task id cannot name a definition and is ignored.
                if (dto.taskId.isBlank()) return
                events.trySend(Event.ScheduledTaskDeleted(source, dto.taskId))
            }
        }
    }

    // Each conversation mutation first makes sure the conversation is known, fetching it if
    // needed, then runs through the reducer; it fails when another mutation for the same id is
    // still running.
    override suspend fun renameConversation(id: String, title: String): TaskConversationMutationResult {
        return requestConversationMutation(ConversationMutation.Rename(id, title))
    }

    override suspend fun deleteConversationRemote(id: String): TaskConversationMutationResult {
        return requestConversationMutation(ConversationMutation.Delete(id))
    }

    override suspend fun setConversationPinned(id: String, pinned: Boolean): TaskConversationMutationResult {
        return requestConversationMutation(ConversationMutation.SetPinned(id, pinned))
    }

    // Replaces the cloud list with the first page; false when no account is active, another cloud
    // request is running, or the fetch fails.
    override suspend fun refreshCloudDefinitions(): Boolean {
        return requestCloudDefinitions(append = false)
    }

    // Appends the page named by cloudNextPageToken; false also when there is no token left.
    override suspend fun loadNextCloudDefinitions(): Boolean {
        return requestCloudDefinitions(append = true)
    }

    // Only cloud tasks can be marked this way; the reducer tombstones the task id and the
    // remote-task identity.
    override fun markAutomationDeleted(taskId: String) {
        if (taskId.isBlank()) return
        events.trySend(Event.AutomationDeleted(taskId))
    }

    // Reads the latest published state without going through the reducer, so it does not see
    // events still queued.
    override fun conversationById(id: String): TaskConversation? {
        return state.value.canonicalConversations[id]
    }

    override fun conversationBySession(sessionId: String): TaskConversation? {
        // Returns the first match in map order if several conversations share a session id.
        return state.value.canonicalConversations.values.firstOrNull { it.chatSessionId == sessionId }
    }

    // Orders by parsed updatedAt, then createdAt; compareBy ranks null below any value, so
    // conversations whose timestamps do not parse never beat one that does.
    override fun latestConversation(): TaskConversation? {
        return state.value.canonicalConversations.values.maxWithOrNull(
            compareBy<TaskConversation> { it.updatedAt.timestampMillisOrNull() }.thenBy { it.createdAt.timestampMillisOrNull() }
        )
    }

    override fun allConversations(): List<TaskConversation> = state.value.canonicalConversations.values.toList()

    // Resolves the conversation through a hidden execution, the cache or the network, then
    // registers it through the reducer; withRepositoryContext runs the lookup on
    // repositoryDispatcher.
    override suspend fun prepareConversationForOpen(
        identifier: ConversationIdentifier,
        automationHint: AutomationExecutionHint?
    ): TaskConversation? {
        return withRepositoryContext(repositoryDispatcher) {
            prepareConversationForOpenInRepositoryContext(identifier, automationHint)
        }
    }

    private suspend fun prepareConversationForOpenInRepositoryContext(
        identifier: ConversationIdentifier,
        automationHint: AutomationExecutionHint?
    ): TaskConversation? {
        // Without an account there is no state to register the result into, so nothing is fetched.
        if (identifier.value.isBlank() || activeAccount == null) return null
        // Captured before any network call; if an activation or logout happens meanwhile, the
        // ConversationPrepared handler sees a different revision and replies null.
        val revision = activationRevision
        val currentState = state.value
        // A hidden execution is looked up first and always refetched by id, even when a cached
        // conversation exists, so scheduled-task runs are opened from the server's current data.
        val hiddenExecution = when (identifier) {
            is ConversationIdentifier.ConversationId -> currentState.hiddenExecutions[identifier.value]
            is ConversationIdentifier.ChatSessionId -> currentState.hiddenExecutionsBySession[identifier.value]
        }
        val currentConversation = when (identifier) {
            is ConversationIdentifier.ConversationId -> currentState.canonicalConversations[identifier.value]
            is ConversationIdentifier.ChatSessionId -> currentState.canonicalConversations.values
                .firstOrNull { conversation -> conversation.chatSessionId == identifier.value }
        }
        val resolved = when {
            hiddenExecution != null -> fetchConversationById(hiddenExecution.id)
            currentConversation != null -> currentConversation
            else -> when (identifier) {
                is ConversationIdentifier.ConversationId -> fetchConversationById(identifier.value)
                is ConversationIdentifier.ChatSessionId -> {
                    // With an automation hint only the scheduled-task filtered lookup is tried;
                    // without one a plain lookup is tried first and the filtered one only if it
                    // finds nothing.
                    val fetched = if (automationHint != null) {
                        fetchConversationBySession(identifier.value, automationOnly = true, automationHint = automationHint)
                    } else {
                        fetchConversationBySession(identifier.value, automationOnly = false)
                            ?: fetchConversationBySession(identifier.value, automationOnly = true)
                    }
                    // Scheduled-task hits found by session are reloaded by their id.
                    if (fetched?.hiddenStatus == "scheduled_task") {
                        fetchConversationById(fetched.id)
                    } else {
                        fetched
                    }
                }
            }
        } ?: return null
        // prepareForOpen can reject the resolved conversation for this identifier and hint, which
        // ends the call with null.
        val prepared = resolved.prepareForOpen(identifier, automationHint) ?: return null
        val reply = CompletableDeferred<TaskConversation?>()
        // Registration must happen in the reducer; the reply is the conversation as stored, or
        // null if the revision changed or it did not land in state.
        events.send(Event.ConversationPrepared(prepared, revision, reply))
        return reply.await()
    }

    override suspend fun resolveConversationById(id: String): TaskConversation? =
        prepareConversationForOpen(ConversationIdentifier.ConversationId(id))

    override suspend fun resolveConversationBySession(sessionId: String): TaskConversation? =
        prepareConversationForOpen(ConversationIdentifier.ChatSessionId(sessionId))

    // Works only for conversations already recorded as hidden executions and never calls the
    // network.
    override fun automationExecutionContextByConversationId(id: String): TaskAutomationExecutionContext? {
        val snapshot = state.value
        if (!snapshot.hiddenExecutions.containsKey(id)) return null
        return snapshot.canonicalConversations[id]
            ?.let { conversation -> automationExecutionContext(conversation) }
    }

    override suspend fun resolveAutomationExecutionContextByConversationId(id: String): TaskAutomationExecutionContext? {
        // Uses the cached context when there is one; otherwise resolves the conversation, which
        // may fetch and register it.
        automationExecutionContextByConversationId(id)?.let { return it }

        val conversation = resolveConversationById(id) ?: return null
        return automationExecutionContext(conversation)
    }

    // Null when no listed definition has this identity, which callers can tell apart from false.
    override fun automationIsPinned(identity: String): Boolean? = definitionByIdentity(identity)?.isPinned

    // Falls back to a definition parsed from the identity, so a task that is not in either list
    // can still be checked against the CLI catalog.
    override fun supportsAutomationPin(identity: String): Boolean {
        val definition = definitionByIdentity(identity)
            ?: syntheticDefinition(identity)
            ?: return false
        return TaskAutomationCapability.isSupported(
            definition = definition,
            clis = state.value.clis,
            catalogStatus = state.value.cliCatalogStatus,
        )
    }

    // Returns a context only for scheduled_task conversations with a non-blank scheduledTaskId,
    // preferring a listed definition and otherwise one parsed from the identity.
    private fun automationExecutionContext(conversation: TaskConversation): TaskAutomationExecutionContext? {
        if (conversation.hiddenStatus != "scheduled_task") return null
        conversation.scheduledTaskId?.takeIf(String::isNotBlank)?.let { taskId ->
            val cliId = conversation.cliId
            // Conversations without a CLI belong to remote tasks; the rest to local tasks of that CLI.
            val identity = if (cliId.isNullOrBlank()) "remote-task:$taskId" else "local-task:$cliId:$taskId"
            val definition = definitionByIdentity(identity)
                ?: syntheticDefinition(identity, conversation.title, conversation.mode)
                ?: return null
            return TaskAutomationExecutionContext(
                identity = identity,
                source = definition.source,
                taskId = definition.taskId,
                cliId = definition.cliId,
                conversation = conversation,
                definition = definition,
            )
        }
        return null
    }

    // Runs the server search on repositoryDispatcher; results are not stored in state.
    override suspend fun searchConversations(
        keyword: String,
        pageSize: Int,
        pageIndex: Int,
    ): TaskSearchPage? = withRepositoryContext(repositoryDispatcher) {
        searchConversationsInRepositoryContext(keyword, pageSize, pageIndex)
    }

    private suspend fun searchConversationsInRepositoryContext(
        keyword: String,
        pageSize: Int,
        pageIndex: Int,
    ): TaskSearchPage? {
        val trimmedKeyword = keyword.trim()
        // A blank keyword, a non-positive page size or a negative page index returns null without
        // a request.
        if (trimmedKeyword.isEmpty() || pageSize <= 0 || pageIndex < 0) return null
        return runCatching {
            val result = httpClient.getResult(
                hostType = KmpHostType.Ai,
                path = "/api/solo_hub/v1/conversations/search",
                queries = mapOf(
                    "keyword" to trimmedKeyword,
                    "page_size" to pageSize.toString(),
                    "page_index" to pageIndex.toString(),
                ),
                options = AI_OPTIONS,
                deserializer = KmpBusinessResponse.serializer(TaskSearchResponseDto.serializer()),
            )
            // logBusinessFailure logs and returns true when the HTTP result or business code is
            // not accepted; the search then yields null.
            if (result.logBusinessFailure(
                    tag = "KMP.TaskDomain",
                    operation = "search_conversations",
                    endpoint = "/api/solo_hub/v1/conversations/search",
                    successCodes = setOf(200L),
                    fields = mapOf("page_index" to pageIndex, "page_size" to pageSize),
                )
            ) return null
            // Once no failure was reported a body is expected; if it is missing, requireNotNull
            // throws and the getOrElse branch logs it and returns null.
            val businessResponse = requireNotNull(result.data)
            val payload = businessResponse.data ?: TaskSearchResponseDto()
            // Items that do not convert are dropped, and so are items whose CLI is missing from an
            // authoritative catalog.
            val items = payload.items.mapNotNull(TaskSearchItemDto::domain).filter(::isSearchItemVisible)
            val total = payload.total
            TaskSearchPage(
                items = items,
                highlightKeywords = payload.highlightKeywords,
                hasMore = if (total != null) {
                    pageIndex.toLong() * pageSize + payload.items.size < total
                } else {
                    // Without a total, a full page is taken to mean more may follow; a short page
                    // ends paging.
                    payload.items.size >= pageSize
                },
            )
        }.getOrElse { throwable ->
            // Cancellation must propagate instead of being logged as a failure.
            if (throwable is CancellationException) throw throwable
            logLocalFailure("search_conversations", throwable)
            null
        }
    }

    // Searches only cached conversations visible for the current CLI catalog, matching the title
    // first and then the caller's user queries; the match ignores case by lowercasing both sides.
    override fun searchCachedConversations(
        keyword: String,
        userQueriesByConversation: Map<String, List<String?>>,
    ): TaskSearchPage {
        val trimmedKeyword = keyword.trim()
        // A blank keyword returns an empty page rather than every conversation.
        if (trimmedKeyword.isEmpty()) return TaskSearchPage(emptyList(), emptyList(), hasMore = false)
        val lowercaseKeyword = trimmedKeyword.lowercase()
        val current = state.value
        val items = current.canonicalConversations.values
            .filter { conversation ->
                TaskProjectRules.isConversationVisibleForCliCatalog(conversation, current)
            }
            .mapNotNull { conversation ->
                if (conversation.title.lowercase().contains(lowercaseKeyword)) {
                    TaskSearchItem(
                        conversationId = conversation.id,
                        conversationTitle = conversation.title,
                        cliId = conversation.cliId,
                        conversationUpdatedAt = conversation.updatedAt,
                    )
                } else {
                    // When the title does not match, the first non-null user query containing the
                    // keyword is shown as the matched user message.
                    userQueriesByConversation[conversation.id].orEmpty().filterNotNull()
                        .firstOrNull { query -> query.lowercase().contains(lowercaseKeyword) }
                        ?.let { query ->
                            TaskSearchItem(
                                conversationId = conversation.id,
                                conversationTitle = conversation.title,
                                cliId = conversation.cliId,
                                messageRole = "user",
                                messageContent = query,
                                conversationUpdatedAt = conversation.updatedAt,
                            )
                        }
                }
            }
            .sortedWith(
                compareByDescending<TaskSearchItem> { conversationById(it.conversationId)?.isPinned == true }
                    .thenByDescending { conversationById(it.conversationId)?.updatedAt }
                    .thenByDescending { it.conversationUpdatedAt }
                    .thenBy { it.conversationId },
            )
        // The trimmed keyword is the only highlight term and the result is a single page.
        return TaskSearchPage(items, listOf(trimmedKeyword), hasMore = false)
    }

    // Unknown until a conversation load or manual snapshot has succeeded. After that, NoHistory
    // only when there are neither visible conversations nor hidden executions.
    override fun praiseHistory(): TaskPraiseHistory {
        val state = state.value
        return when {
            state.conversationResolution != TaskSourceResolution.Success -> TaskPraiseHistory.Unknown
            // Hidden executions count as history even when no conversation is visible.
            state.conversations.isEmpty() && state.hiddenExecutions.isEmpty() -> TaskPraiseHistory.NoHistory
            else -> TaskPraiseHistory.HasHistory
        }
    }

    // Opens the newest execution of a task that is visible in the projected list; tasks that are
    // not visible return null.
    override suspend fun openLatestExecution(identity: String): TaskConversation? = withRepositoryContext(repositoryDispatcher) {
        openLatestExecutionInRepositoryContext(identity)
    }

    private suspend fun openLatestExecutionInRepositoryContext(
        identity: String,
    ): TaskConversation? {
        val definition = TaskDomainProjector.visibleItems(state.value, TaskSourceFilter.All)
            .firstOrNull { it.identity == identity }
            ?.definition
            ?: return null
        // Cloud tasks are looked up through the remote executions endpoint and local tasks through
        // a filtered conversation query; both then go through prepareConversationForOpen.
        val conversation = when (definition.source) {
            TaskDefinitionSource.Cloud -> findCloudExecution(definition)
            TaskDefinitionSource.Local -> findLocalExecution(definition)
        }
        // A missing execution is logged with the task's identity and source, and the caller still
        // gets null.
        if (conversation == null) {
            logOpenFailure(
                operation = "open_latest_execution",
                stage = "conversation_prepare",
                reason = "conversation_unavailable",
                fields = mapOf(
                    "entry" to "task_list",
                    "identity" to identity,
                    "task_id" to definition.taskId,
                    "task_source" to definition.source.name.lowercase(),
                    "cli_id" to definition.cliId.orEmpty(),
                ),
            )
        }
        return conversation
    }

    // False when a pin or delete for the identity is already running, no definition can be found
    // or parsed, the CLI does not support it, the request fails, or an activation or refresh
    // invalidated it.
    override suspend fun setAutomationPinned(
        identity: String,
        pinned: Boolean,
    ): Boolean {
        val result = CompletableDeferred<Boolean>()
        events.send(Event.AutomationPinRequested(identity, pinned, result))
        return result.await()
    }

    // Cloud definitions are searched before local ones; the first match by identity wins.
    private fun definitionByIdentity(identity: String): TaskDefinition? {
        val current = state.value
        return (current.cloudDefinitions.values + current.localDefinitions.values)
            .firstOrNull { it.identity == identity }
    }

    // Lets a pin work for an identity that is not listed by building its definition from the
    // identity string.
    private fun definitionForMutation(identity: String): TaskDefinition? =
        definitionByIdentity(identity) ?: syntheticDefinition(identity)

    // Builds a definition from a "remote-task:<taskId>" or "local-task:<cliId>:<taskId>" identity.
    private fun syntheticDefinition(
        identity: String,
        title: String = "",
        mode: String = "",
    ): TaskDefinition? {
        val source: TaskDefinitionSource
        val taskId: String
        val cliId: String?
        when {
            // Everything after the prefix is the task id, so remote-task: followed by nothing
            // gives a blank id and is rejected below.
            identity.startsWith("remote-task:") -> {
                source = TaskDefinitionSource.Cloud
                taskId = identity.removePrefix("remote-task:")
                cliId = null
            }

            identity.startsWith("local-task:") -> {
                // The limit of 3 keeps colons inside the task id: local-task:c1:a:b gives cliId c1
                // and taskId a:b, while local-task:c1 has only two parts and returns null.
                val parts = identity.split(':', limit = 3)
                if (parts.size != 3) return null
                source = TaskDefinitionSource.Local
                cliId = parts[1]
                taskId = parts[2]
            }

            else -> return null
        }
        if (taskId.isBlank() || (source == TaskDefinitionSource.Local && cliId.isNullOrBlank())) {
            return null
        }
        // Title and mode come from the caller, for example the conversation being opened; the
        // other fields are left at fixed defaults.
        return TaskDefinition(source, taskId, cliId, title, "", mode, 0)
    }

    // Returns AlreadyInProgress when another operation for the identity is running; other
    // rejections and failures come back as Failure.
    override suspend fun deleteAutomationSessions(
        identity: String,
    ): TaskAutomationSessionsDeleteResult {
        val result = CompletableDeferred<TaskAutomationSessionsDeleteResult>()
        events.send(Event.AutomationSessionsDeleteRequested(identity, result))
        return result.await()
    }

    override suspend fun refreshLocalDefinition(
        cliId: String?,
        taskId: String,
    ): TaskLocalDefinitionRefreshResult {
        // A blank cliId or taskId fails at once without queuing an event.
        if (cliId.isNullOrBlank() || taskId.isBlank()) return TaskLocalDefinitionRefreshResult.Failed

        val result = CompletableDeferred<TaskLocalDefinitionRefreshResult>()
        events.send(Event.LocalDefinitionRequested(cliId, taskId, result))
        return result.await()
    }

    override suspend fun preflightDefinition(
        source: TaskDefinitionSource,
        taskId: String,
        cliId: String?,
    ): TaskDefinitionPreflightResult {
        // Checks are made before queuing, so the reducer only sees requests it can key: a task id
        // always, and a cliId for local tasks.
        if (taskId.isBlank()) return TaskDefinitionPreflightResult.Failed
        if (source == TaskDefinitionSource.Local && cliId.isNullOrBlank()) {
            return TaskDefinitionPreflightResult.Failed
        }
        val result = CompletableDeferred<TaskDefinitionPreflightResult>()
        events.send(Event.DetailDefinitionRequested(source, taskId, cliId, result))
        return result.await()
    }

    // Runs on the reducer coroutine only; each branch either changes state right away or launches
    // work that reports back with a later event.
    private fun reduce(message: Event) {
        when (message) {
            is Event.Activate -> {
                activateNow(message.account, message.refresh, message.migratedViewMode)
            }
            Event.Refresh -> requestRefresh()
            is Event.RefreshAndAwaitCompletion -> joinOrStartRefresh(message.completion)
            Event.Logout -> logoutNow()
            is Event.PreferencesChanged -> {
                // Preferences change in state even without an account, but they are persisted only
                // for an active account.
                mutableState.value = mutableState.value.copy(
                    preferences = message.preferences
                )
                activeAccount?.let { account ->
                    persist { snapshotStore.writePreferences(account, message.preferences) }
                }
            }
            is Event.CliCatalogChanged -> applyCliCatalog(message.snapshot)
            is Event.SourceLoaded -> {
                applySourceResult(message)
            }

            is Event.ConversationChanged -> {
                // A platform snapshot is merged into the stored conversation when one exists, then
                // the product is resolved against the current CLI catalog.
                val merged = conversationById(message.conversation.id)
                    .let { existing ->
                        if (existing == null) {
                            message.conversation
                        } else {
                            existing.mergePlatformSnapshot(message.conversation)
                        }
                    }
                    .let(::normalizeConversation)
                // The new version makes an in-flight conversation list keep this copy, and
                // clearing any staged delete lets the conversation reappear.
                val version = ++nextOperationVersion
                newerConversations[merged.id] = version to merged
                newerConversationDeletes.remove(merged.id)
                applyCanonicalConversation(merged)
            }
            is Event.ConversationPatched -> {
                // A patch changes an existing conversation; it creates one only when the push was
                // a create.
                val existing = conversationById(message.patch.id)
                val patched = when {
                    existing != null -> message.patch.applyTo(existing)
                    message.allowCreate -> message.patch.newConversation()
                    else -> null
                } ?: return
                val normalized = normalizeConversation(patched)
                val version = ++nextOperationVersion
                newerConversations[normalized.id] = version to normalized
                newerConversationDeletes.remove(normalized.id)
                applyCanonicalConversation(normalized)
            }
            is Event.ConversationLatestTaskChanged -> {
                // An unknown conversation is ignored, and an unchanged task id returns early, so
                // no version is spent and nothing is persisted.
                val existing = conversationById(message.id) ?: return
                if (existing.latestTaskId == message.taskId) return
                val updated = existing.copy(
                    latestTaskId = message.taskId
                )
                val version = ++nextOperationVersion
                newerConversations[updated.id] = version to updated
                newerConversationDeletes.remove(updated.id)
                applyCanonicalConversation(updated)
            }
            is Event.ConversationDeleted -> {
                // The staged delete keeps a list fetched before this point from restoring the
                // conversation.
                val version = ++nextOperationVersion
                newerConversationDeletes[message.id] = version
                newerConversations.remove(message.id)
                // The conversation leaves every map, and the session index is rebuilt from the
                // remaining hidden executions, so both lookups stay in step.
                val canonicals = mutableState.value.canonicalConversations - message.id
                val conversations = mutableState.value.conversations - message.id
                val hiddenExecutions = mutableState.value.hiddenExecutions - message.id
                mutableState.value = mutableState.value.copy(
                    canonicalConversations = canonicals,
                    conversations = conversations,
                    hiddenExecutions = hiddenExecutions,
                    hiddenExecutionsBySession = hiddenExecutions.values.associateBy { it.chatSessionId },
                    cachedHiddenExecutionIds = mutableState.value.cachedHiddenExecutionIds - message.id
                )
                persistConversations(canonicals)
                activeAccount?.let { account -> persist { snapshotStore.writeHiddenExecutions(account, hiddenExecutions.values.toList()) } }
            }
            is Event.AutomationDeleted -> {
                // Cloud tasks only: the identity is rebuilt from the task id in the remote-task
                // form.
                val key = "remote-task:${message.taskId}"
                // Recording the delete version and dropping any successful pin version means no
                // list fetched before now can restore the task or its pin state.
                successfulDeleteVersions[key] = ++nextOperationVersion
                successfulMutationVersions.remove(key)
                val cloud = mutableState.value.cloudDefinitions - message.taskId
                val detail = mutableState.value.detailDefinitions - key
                // The task id also goes into deletedAutomationTaskIds, which removes it from every
                // later cloud list until a scheduled-task push for it arrives.
                mutableState.value = mutableState.value.copy(
                    cloudDefinitions = cloud,
                    detailDefinitions = detail,
                    deletedAutomationTaskIds = mutableState.value.deletedAutomationTaskIds + message.taskId
                )
                activeAccount?.let { account ->
                    persist { snapshotStore.writeCloudDefinitions(account, cloud.values.toList()) }
                    persist { snapshotStore.writeDetailDefinitions(account, detail.values.toList()) }
                }
            }

            is Event.HiddenChanged -> applyHiddenExecution(message.execution)

            is Event.ConversationPrepared -> {
                // The request captured its revision before fetching; a change since then means it
                // belongs to another activation, so it is logged and answered with null.
                if (activeAccount == null || message.activationRevision != activationRevision) {
                    logOpenFailure(
                        operation = "prepare_conversation_for_open",
                        stage = "state_registration",
                        reason = if (activeAccount == null) "inactive_account" else "activation_changed",
                        fields = mapOf(
                            "conversation_id" to message.conversation.id,
                            "session_id" to message.conversation.chatSessionId,
                            "task_id" to message.conversation.scheduledTaskId.orEmpty(),
                            "request_revision" to message.activationRevision,
                            "current_revision" to activationRevision,
                        ),
                    )
                    message.result.complete(null)
                } else {
                    // After applying, the conversation is read back from state; if it did not
                    // land, the reply is null rather than the unregistered copy.
                    val prepared = applyPreparedConversation(message.conversation)
                    val registered = conversationById(message.conversation.id)
                    if (registered == null) {
                        logOpenFailure(
                            operation = "prepare_conversation_for_open",
                            stage = "state_registration",
                            reason = "conversation_missing_after_apply",
                            fields = mapOf(
                                "conversation_id" to message.conversation.id,
                                "session_id" to message.conversation.chatSessionId,
                                "task_id" to message.conversation.scheduledTaskId.orEmpty(),
                            ),
                        )
                    }
                    message.result.complete(if (registered != null) prepared else null)
                }
            }

            is Event.ManualConversationSnapshot -> {
                // A manual snapshot replaces the conversation maps without version checks and
                // marks the conversation source as loaded, clearing any earlier HTTP failure.
                val reconciled = partitionConversationSnapshot(message.items)
                val conversations = reconciled.first
                val hiddenExecutions = reconciled.second
                val visibleConversations = conversations.filterValues { it.hiddenStatus.isNullOrBlank() }
                val hiddenSessions = hiddenExecutions.values.associateBy { it.chatSessionId }
                mutableState.value = mutableState.value.copy(
                    canonicalConversations = conversations,
                    conversations = visibleConversations,
                    hiddenExecutions = hiddenExecutions,
                    hiddenExecutionsBySession = hiddenSessions,
                    conversationResolution = TaskSourceResolution.Success,
                    conversationHttpFailureStatus = null
                )
                persistConversations(conversations)
                persistHiddenExecutions(hiddenExecutions)
            }
            is Event.ScheduledTaskChanged -> {
                // Pushes before activation or after logout are ignored.
                if (activeAccount == null) return
                val detailKey = message.definition.pushKey()
                // The detail cache is updated, and the push is staged so an older detail fetch
                // cannot replace it, when the definition is already cached or a fetch for it is in
                // flight.
                if (mutableState.value.detailDefinitions.containsKey(message.definition.identity) ||
                    pendingDetailDefinitionCounts.containsKey(detailKey)
                ) {
                    newerDetailDefinitions[detailKey] = ++nextOperationVersion to message.definition
                    newerDetailDeletes.remove(detailKey)
                    cacheDetailDefinition(message.definition)
                }
                // Only tasks already present in the list are updated; a push never adds a new task
                // to the cloud or local list.
                val list = when (message.definition.source) {
                    TaskDefinitionSource.Cloud -> mutableState.value.cloudDefinitions.containsKey(message.definition.taskId)
                    TaskDefinitionSource.Local -> mutableState.value.localDefinitions.containsKey("${message.definition.cliId}:${message.definition.taskId}")
                }
                if (!list) return
                // Staged so that a list fetched before this push keeps it, and marked live through
                // applyMutation.
                newerScheduledTaskDefinitions[detailKey] = ++nextOperationVersion to message.definition
                newerScheduledTaskDeletes.remove(detailKey)
                applyMutation(message.definition, isLiveScheduledTaskDefinition = true)
                // A cloud push for a task means it exists again, so its tombstone and delete
                // version are dropped.
                if (message.definition.source == TaskDefinitionSource.Cloud) {
                    mutableState.value = mutableState.value.copy(
                        deletedAutomationTaskIds = mutableState.value.deletedAutomationTaskIds - message.definition.taskId
                    )
                    successfulDeleteVersions.remove(message.definition.identity)
                }
            }
            is Event.ScheduledTaskDeleted -> {
                // Also ignored without an account, like change pushes.
                if (activeAccount == null) return
                val key = message.source.pushKey(message.taskId)
                newerScheduledTaskDeletes[key] = ++nextOperationVersion
                newerScheduledTaskDefinitions.remove(key)
                // The detail cache is cleared, and the delete staged against in-flight fetches,
                // only when a detail for this task exists or is being fetched.
                val hasDetailDefinition = mutableState.value.detailDefinitions.values.any { definition ->
                    definition.source == message.source && definition.taskId == message.taskId
                }
                if (hasDetailDefinition || pendingDetailDefinitionCounts.containsKey(key)) {
                    newerDetailDeletes[key] = ++nextOperationVersion
                    newerDetailDefinitions.remove(key)
                    removeDefinitionCaches(message.source, message.taskId, null)
                }
                when (message.source) {
                    TaskDefinitionSource.Cloud -> {
                        val cloud = mutableState.value.cloudDefinitions - message.taskId
                        mutableState.value = mutableState.value.copy(cloudDefinitions = cloud)
                        activeAccount?.let { account -> persist { snapshotStore.writeCloudDefinitions(account, cloud.values.toList()) } }
                    }
                    TaskDefinitionSource.Local -> {
                        // A local delete push carries no cliId, so every local definition with
                        // this task id is removed, whichever CLI it belongs to.
                        val local = mutableState.value.localDefinitions.filterValues { it.taskId != message.taskId }
                        mutableState.value = mutableState.value.copy(localDefinitions = local)
                        activeAccount?.let { account -> persist { snapshotStore.writeLocalDefinitions(account, local.values.toList()) } }
                    }
                }
            }
            is Event.AutomationPinRequested -> requestAutomationPin(message)
            is Event.AutomationPinCompleted -> completeAutomationPin(message)
            is Event.AutomationSessionsDeleteRequested -> requestAutomationSessionsDelete(message)
            is Event.AutomationSessionsDeleteCompleted -> completeAutomationSessionsDelete(message)
            is Event.CloudPageRequested -> requestCloudPage(message)
            is Event.LocalDefinitionRequested -> requestLocalDefinition(message)
            is Event.LocalDefinitionCompleted -> completeLocalDefinition(message)
            is Event.DetailDefinitionRequested -> requestDetailDefinition(message)
            is Event.DetailDefinitionCompleted -> completeDetailDefinition(message)
            is Event.ConversationMutationRequested -> requestConversationMutation(message)
            is Event.ConversationMutationCompleted -> completeConversationMutation(message)
            is Event.SnapshotLoaded -> applySnapshot(message)
        }
    }

    // Cancels all work of the previous activation, resets the bookkeeping and state, and queues a
    // store read whose result comes back as SnapshotLoaded.
    private fun activateNow(
        account: TaskAccountKey,
        refresh: Boolean,
        migratedViewMode: TaskViewMode?,
    ) {
        val current = mutableState.value
        // The same account activated again before its snapshot has loaded does not return here; it
        // restarts the load under a new revision.
        if (activeAccount == account && current.repositoryInitialized) return

        // Only set when switching away from a different account.
        val previousAccount = activeAccount?.takeIf { it != account }
        // Cancelling the jobs is not enough on its own: the counters bumped below also make any
        // result already sent by those jobs stale when it is reduced.
        sourceJobs.forEach(Job::cancel)
        sourceJobs.clear()
        cloudRequestInFlight = false
        pendingMutations.clear()
        successfulMutationVersions.clear()
        successfulDeleteVersions.clear()
        newerScheduledTaskDefinitions.clear()
        newerScheduledTaskDeletes.clear()
        newerDetailDefinitions.clear()
        newerDetailDeletes.clear()
        pendingDetailDefinitionCounts.clear()
        newerConversations.clear()
        newerConversationDeletes.clear()
        pendingConversationMutations.clear()
        // Waiters of the old account are released now instead of waiting on a refresh that will
        // never complete for them.
        completeRefreshWaiters()
        pendingFullRefreshSources.clear()
        refreshRequestedBeforeInitialization = false
        activeAccount = account
        accountSessionId += 1
        generation += 1
        val currentGeneration = generation
        activationRevision += 1
        val revision = activationRevision

        // Observers see an empty, uninitialized state until the snapshot for the new account has
        // been applied.
        mutableState.value = TaskDomainState()
        // Runs in effect order after any writes still queued for the previous account, so the old
        // account's store is cleared only after those writes and before the new account's store is
        // read.
        enqueueSnapshotEffect {
            previousAccount?.let { snapshotStore.clear(it) }
            val snapshot = snapshotStore.readSnapshot(account)
            events.send(
                Event.SnapshotLoaded(
                    revision = revision,
                    generation = currentGeneration,
                    account = account,
                    snapshot = snapshot,
                    refresh = refresh,
                    migratedViewMode = migratedViewMode,
                ),
            )
        }
    }

    // Performs the same reset as activation but with no account left; the state is marked
    // initialized so consumers show an empty result instead of waiting.
    private fun logoutNow() {
        sourceJobs.forEach(Job::cancel)
        sourceJobs.clear()
        cloudRequestInFlight = false
        pendingMutations.clear()
        successfulMutationVersions.clear()
        successfulDeleteVersions.clear()
        newerScheduledTaskDefinitions.clear()
        newerScheduledTaskDeletes.clear()
        newerDetailDefinitions.clear()
        newerDetailDeletes.clear()
        pendingDetailDefinitionCounts.clear()
        newerConversations.clear()
        newerConversationDeletes.clear()
        pendingConversationMutations.clear()
        completeRefreshWaiters()
        pendingFullRefreshSources.clear()
        refreshRequestedBeforeInitialization = false
        // Queued before activeAccount is cleared, so the clear runs after earlier queued writes
        // for this account.
        activeAccount?.let { account -> persist { snapshotStore.clear(account) } }
        activeAccount = null
        accountSessionId += 1
        generation += 1
        activationRevision += 1
        mutableState.value = TaskDomainState(repositoryInitialized = true)
    }

    // Applies the store snapshot as the first state of this activation and starts a refresh if one
    // was asked for.
    private fun applySnapshot(event: Event.SnapshotLoaded) {
        // A snapshot read under an older activation, generation or account is discarded.
        if (
            event.revision != activationRevision ||
            event.generation != generation ||
            event.account != activeAccount
        ) {
            return
        }
        val hiddenExecutions = event.snapshot.hiddenExecutions
        // Without stored preferences, the migrated view mode is used, or Task when none was
        // passed.
        val preferences = if (event.snapshot.hasPreferences) {
            event.snapshot.preferences
        } else {
            TaskPreferences(event.migratedViewMode ?: TaskViewMode.Task)
        }
        val currentState = mutableState.value
        val hiddenExecutionByConversationId = hiddenExecutions.associateBy(HiddenExecution::id)
        // Conversations that match a stored hidden execution are marked scheduled_task and take
        // missing task and CLI ids from it, so they stay out of the visible list.
        val resolvedConversations = event.snapshot.conversations.map { conversation ->
            hiddenExecutionByConversationId[conversation.id]
                ?.let { hiddenExecution ->
                    conversation.copy(
                        scheduledTaskId = conversation.scheduledTaskId
                            ?: hiddenExecution.scheduledTaskId,
                        cliId = conversation.cliId ?: hiddenExecution.cliId,
                        hiddenStatus = "scheduled_task",
                    )
                }
                ?: conversation
        }
            .map { conversation ->
                TaskProjectRules.withResolvedProduct(conversation, currentState.clis)
            }
            .associateBy(TaskConversation::id)
        // These ids are left out of the visible conversations and recorded as cached, and
        // applyCanonicalConversation removes an id from that set when it applies a newer copy.
        val hiddenConversationIds = hiddenExecutions.map(HiddenExecution::id).toSet()

        mutableState.value = TaskDomainState(
            canonicalConversations = resolvedConversations,
            conversations = resolvedConversations.minus(hiddenConversationIds),
            cloudDefinitions = event.snapshot.cloudDefinitions.associateBy(TaskDefinition::taskId),
            localDefinitions = event.snapshot.localDefinitions.associateBy { definition ->
                "${definition.cliId}:${definition.taskId}"
            },
            detailDefinitions = event.snapshot.detailDefinitions.associateBy(
                TaskDefinition::identity,
            ),
            hiddenExecutions = hiddenExecutionByConversationId,
            hiddenExecutionsBySession = hiddenExecutions.associateBy(
                HiddenExecution::chatSessionId,
            ),
            cachedHiddenExecutionIds = hiddenConversationIds,
            clis = currentState.clis,
            cliCatalogStatus = currentState.cliCatalogStatus,
            cliCatalogRevision = currentState.cliCatalogRevision,
            preferences = preferences,
            repositoryInitialized = true,
            cloudHasLoadedFirstPage = event.snapshot.cloudDefinitions.isNotEmpty(),
        )
        // A migrated view mode is written once, only when the store had no preferences of its own.
        if (!event.snapshot.hasPreferences && event.migratedViewMode != null) {
            persist { snapshotStore.writePreferences(event.account, preferences) }
        }
        // A refresh runs if activation asked for one, one was requested while loading, or a
        // refreshAndAwaitCompletion caller is waiting on this generation.
        val requestedRefresh = event.refresh ||
            refreshRequestedBeforeInitialization ||
            refreshWaiters[generation].orEmpty().isNotEmpty()
        if (requestedRefresh) {
            refreshRequestedBeforeInitialization = false
            refreshAll(generation)
        }
    }

    // Starts one conversation, one cloud and one local fetch for the given generation. Each
    // reports a SourceLoaded with the default full_refresh type, which the pending-source set
    // below counts.
    private fun refreshAll(currentGeneration: Long) {
        // Captured without incrementing: anything stamped after this point gets a higher version
        // and wins over these results.
        val version = nextOperationVersion
        pendingFullRefreshSources[currentGeneration] = Source.entries.toMutableSet()
        mutableState.value = mutableState.value.copy(
            conversationResolution = TaskSourceResolution.Loading,
            conversationHttpFailureStatus = null,
            cloudResolution = TaskSourceResolution.Loading,
            localResolution = TaskSourceResolution.Loading,
        )
        sourceJobs += scope.launch {
            val result = fetchConversations()
            events.send(
                Event.SourceLoaded(
                    generation = currentGeneration,
                    source = Source.Conversation,
                    items = result.items,
                    requestVersion = version,
                    httpFailureStatus = result.httpFailureStatus,
                ),
            )
        }
        // Set here because the cloud fetch below bypasses requestCloudPage, which also sets it.
        cloudRequestInFlight = true
        sourceJobs += scope.launch {
            val items = fetchCloudDefinitions()
            events.send(
                Event.SourceLoaded(
                    generation = currentGeneration,
                    source = Source.Cloud,
                    items = items,
                    requestVersion = version,
                ),
            )
        }
        sourceJobs += scope.launch {
            val items = fetchLocalDefinitions()
            events.send(
                Event.SourceLoaded(
                    generation = currentGeneration,
                    source = Source.Local,
                    items = items,
                    requestVersion = version,
                ),
            )
        }
    }

    // Starts a new generation so results from earlier fetches are discarded, and drops the pin,
    // delete and push staging they were being compared against. The detail-cache staging is left
    // as it is.
    private fun beginAuthoritativeRefresh(): Long {
        generation += 1
        pendingMutations.clear()
        successfulMutationVersions.clear()
        successfulDeleteVersions.clear()
        newerConversations.clear()
        newerConversationDeletes.clear()
        newerScheduledTaskDefinitions.clear()
        newerScheduledTaskDeletes.clear()
        // Waiters of earlier generations move over to the new one.
        val staleWaiters = refreshWaiters.values.flatten()
        refreshWaiters.clear()
        return generation.also { newGeneration ->
            if (staleWaiters.isNotEmpty()) refreshWaiters[newGeneration] = staleWaiters.toMutableList()
        }
    }

    // Unlike refresh, this always starts a new authoritative refresh when the repository is ready,
    // even while another one is loading.
    private fun joinOrStartRefresh(completion: CompletableDeferred<Unit>) {
        if (activeAccount == null) {
            completion.complete(Unit)
            return
        }
        // Before the snapshot has loaded, the waiter is parked on the current generation, and
        // applySnapshot starts the refresh that will release it.
        if (!mutableState.value.repositoryInitialized) {
            val currentGeneration = generation
            refreshWaiters.getOrPut(currentGeneration) { mutableListOf() }.add(completion)
            refreshRequestedBeforeInitialization = true
            return
        }
        // The new generation inherits older waiters in beginAuthoritativeRefresh, then this waiter
        // joins it.
        val currentGeneration = beginAuthoritativeRefresh()
        refreshWaiters.getOrPut(currentGeneration) { mutableListOf() }.add(completion)
        refreshAll(currentGeneration)
    }

    // Used by the fire-and-forget refresh; a load already running for any source makes it a no-op.
    private fun requestRefresh() {
        if (activeAccount == null) return
        if (!mutableState.value.repositoryInitialized) {
            refreshRequestedBeforeInitialization = true
            return
        }
        if (isRefreshInFlight()) return
        val currentGeneration = beginAuthoritativeRefresh()
        refreshAll(currentGeneration)
    }

    // Also true while a non-append cloud page request runs, since that sets cloudResolution to
    // Loading.
    private fun isRefreshInFlight(): Boolean {
        val current = mutableState.value
        return current.conversationResolution == TaskSourceResolution.Loading ||
            current.cloudResolution == TaskSourceResolution.Loading ||
            current.localResolution == TaskSourceResolution.Loading
    }

    // Merges one source's result into state, keeping newer local changes, then updates the
    // full-refresh accounting.
    private fun applySourceResult(event: Event.SourceLoaded) {
        // A stale result still crosses its source off its own generation's pending set so the set
        // is removed, but it does not release waiters, because those already moved to the newer
        // generation.
        if (event.generation != generation) {
            if (event.requestType == "full_refresh") {
                val pending = pendingFullRefreshSources[event.generation]
                if (pending != null) {
                    pending.remove(event.source)
                    if (pending.isEmpty()) {
                        pendingFullRefreshSources.remove(event.generation)
                    }
                }
            }
            event.completion?.complete(false)
            return
        }
        // After logout the result is dropped; only the pending-source bookkeeping and the caller's
        // completion are handled.
        if (activeAccount == null) {
            if (event.requestType == "full_refresh") {
                val pending = pendingFullRefreshSources[event.generation]
                if (pending != null) {
                    pending.remove(event.source)
                    if (pending.isEmpty()) {
                        pendingFullRefreshSources.remove(event.generation)
                    }
                }
            }
            event.completion?.complete(false)
            return
        }
        val current = mutableState.value
        when (event.source) {
            Source.Conversation -> {
                // Null items mean the fetch failed, which shows Error together with any HTTP
                // status captured by fetchConversations.
                val conversations = (event.items as? List<*>)?.filterIsInstance<TaskConversation>()
                if (conversations == null) {
                    mutableState.value =
                        current.copy(
                            conversationResolution = TaskSourceResolution.Error,
                            conversationHttpFailureStatus = event.httpFailureStatus,
                        )
                } else {
                    // Hidden executions are replaced by the fetched ones, while conversations
                    // changed locally after the request started are laid over the fetched list.
                    val (remote, hiddenRemote) = partitionConversationSnapshot(conversations)
                    // Example: requestVersion 5 with staged a at 6 and b at 4. If the server
                    // returns b unchanged, b is dropped from staging; a is newer than the request,
                    // so its local copy is kept.
                    val preserved =
                        newerConversations.toList().mapNotNull { (id, versioned) ->
                            when {
                                remote[id] == versioned.second -> {
                                    newerConversations.remove(id)
                                    null
                                }
                                versioned.first > event.requestVersion -> id to versioned.second
                                else -> {
                                    newerConversations.remove(id)
                                    null
                                }
                            }
                        }.toMap()
                    val preservedDeletedIds =
                        newerConversationDeletes
                            .filterValues { version -> version > event.requestVersion }
                            .keys
                    // Only deletes newer than the request survive; older ones are already
                    // reflected in the server list or no longer matter.
                    newerConversationDeletes.keys.removeAll { id -> id !in preservedDeletedIds }
                    // Deleted ids are removed from the server list first, and then the preserved
                    // local copies are added on top.
                    val merged = (remote - preservedDeletedIds) + preserved
                    mutableState.value =
                        current.copy(
                            canonicalConversations = merged,
                            conversations =
                                merged.filterValues { it.hiddenStatus.isNullOrBlank() },
                            hiddenExecutions = hiddenRemote,
                            hiddenExecutionsBySession =
                                hiddenRemote.values.associateBy { it.chatSessionId },
                            conversationResolution = TaskSourceResolution.Success,
                            conversationHttpFailureStatus = null,
                        )
                    persistConversations(merged)
                    persistHiddenExecutions(hiddenRemote)
                }
            }
            Source.Cloud -> {
                // Cleared on success and on failure, so the next cloud page request can go ahead.
                cloudRequestInFlight = false
                val result = event.items as? SuccessfulRequest<*>
                val page = result?.value as? CloudDefinitionPage
                if (page == null) {
                    // A failed load shows Error, and for an append it also marks the next page as
                    // failed so the UI can offer a retry.
                    if (!event.silent) {
                        mutableState.value =
                            current.copy(
                                cloudResolution = TaskSourceResolution.Error,
                                cloudIsLoadingNextPage = false,
                                cloudNextPageFailed = event.append,
                            )
                    }
                } else {
                    // Tombstoned task ids are always dropped. An identity deleted at a version
                    // after this request started is dropped as well, and the survivors keep any
                    // newer pin state.
                    val accepted =
                        page.definitions.filter { definition ->
                            val tombstone = current.deletedAutomationTaskIds.contains(definition.taskId)
                            val mutationAllowed =
                                (successfulDeleteVersions[definition.identity] ?: Long.MIN_VALUE) <= event.requestVersion
                            !tombstone && mutationAllowed
                        }.map { definition -> retainNewerMutation(definition, event.requestVersion, current, event.silent) }
                    val cloudById = accepted.associateBy { it.taskId }.toMutableMap()
                    retainNewerScheduledTaskPushes(TaskDefinitionSource.Cloud, event.requestVersion, cloudById) { it.taskId }
                    // An appended page adds to the loaded tasks, while a first page replaces them.
                    val merged = if (event.append) current.cloudDefinitions + cloudById else cloudById
                    mutableState.value =
                        current.copy(
                            cloudDefinitions = merged,
                            cloudNextPageToken = page.nextPageToken,
                            cloudHasLoadedFirstPage = true,
                            networkAuthoritativeDefinitionSources = current.networkAuthoritativeDefinitionSources + TaskDefinitionSource.Cloud,
                            cloudResolution = TaskSourceResolution.Success,
                            cloudIsLoadingNextPage = false,
                            cloudNextPageFailed = false,
                        )
                    logDefinitionRefreshSuccess(event, result, page.definitions, merged.values)
                    val account = activeAccount
                    if (account != null) {
                        persist { snapshotStore.writeCloudDefinitions(account, merged.values.toList()) }
                    }
                }
                // The caller learns only whether a page arrived; a page with no definitions still
                // counts as success.
                event.completion?.complete(page != null)
            }
            Source.Local -> {
                val result = event.items as? SuccessfulRequest<*>
                val locals = (result?.value as? List<*>)?.filterIsInstance<TaskDefinition>()
                if (locals == null) {
                    if (!event.silent) {
                        mutableState.value = current.copy(localResolution = TaskSourceResolution.Error)
                    }
                } else {
                    // A local load always replaces the whole local list; there is no paging for
                    // it.
                    val preserved =
                        locals.map { definition ->
                            retainNewerMutation(definition, event.requestVersion, current, event.silent)
                        }.associateBy { "${it.cliId}:${it.taskId}" }.toMutableMap()
                    retainNewerScheduledTaskPushes(TaskDefinitionSource.Local, event.requestVersion, preserved) { "${it.cliId}:${it.taskId}" }
                    mutableState.value =
                        current.copy(
                            localDefinitions = preserved,
                            networkAuthoritativeDefinitionSources = current.networkAuthoritativeDefinitionSources + TaskDefinitionSource.Local,
                            localResolution = TaskSourceResolution.Success,
                        )
                    logDefinitionRefreshSuccess(event, result, locals, preserved.values)
                    val account = activeAccount
                    if (account != null) {
                        persist { snapshotStore.writeLocalDefinitions(account, preserved.values.toList()) }
                    }
                }
            }
        }
        // Only full refreshes count toward the waiters; cloud pages and single-source refreshes
        // use other request types and are not tracked here.
        if (event.requestType == "full_refresh") {
            val pending = pendingFullRefreshSources[event.generation]
            if (pending != null) {
                pending.remove(event.source)
                if (pending.isEmpty()) {
                    pendingFullRefreshSources.remove(event.generation)
                    completeRefreshWaiters(event.generation)
                }
            }
        }
    }

    // With no generation given, every parked waiter is released; activation and logout use that
    // form.
    private fun completeRefreshWaiters(generation: Long? = null) {
        val keys = generation?.let { listOf(it) } ?: refreshWaiters.keys.toList()
        keys.forEach { key -> refreshWaiters.remove(key)?.forEach { it.complete(Unit) } }
    }

    // Rejects duplicate, unknown or unsupported pins at once; otherwise reserves the identity with
    // a new version and calls the server in a launched job.
    private fun requestAutomationPin(event: Event.AutomationPinRequested) {
        if (pendingMutations.containsKey(event.identity)) {
            event.result.complete(false)
            return
        }
        val definition = definitionForMutation(event.identity)
        if (definition == null) {
            event.result.complete(false)
            return
        }
        if (!TaskAutomationCapability.isSupported(definition, mutableState.value.clis, mutableState.value.cliCatalogStatus)) {
            event.result.complete(false)
            return
        }
        val version = ++nextOperationVersion
        val currentGeneration = generation
        pendingMutations[event.identity] = version
        scope.launch {
            requestAutomationPin(definition, event, version, currentGeneration)
        }
    }

    // Deletes only tasks that are visible in the projected list, which differs from pinning, where
    // a definition parsed from the identity is enough.
    private fun requestAutomationSessionsDelete(event: Event.AutomationSessionsDeleteRequested) {
        if (pendingMutations.containsKey(event.identity)) {
            event.result.complete(TaskAutomationSessionsDeleteResult.AlreadyInProgress)
            return
        }
        val definition = TaskDomainProjector.visibleItems(mutableState.value, TaskSourceFilter.All)
            .firstOrNull { item -> item.identity == event.identity }
            ?.definition
        if (activeAccount == null || definition == null) {
            event.result.complete(TaskAutomationSessionsDeleteResult.Failure())
            return
        }
        if (!TaskAutomationCapability.isSupported(
                definition,
                mutableState.value.clis,
                mutableState.value.cliCatalogStatus,
            )
        ) {
            event.result.complete(TaskAutomationSessionsDeleteResult.Failure())
            return
        }
        val operationVersion = ++nextOperationVersion
        val operationGeneration = generation
        pendingMutations[event.identity] = operationVersion
        scope.launch {
            val response = deleteAutomationSessions(definition)
            events.send(
                Event.AutomationSessionsDeleteCompleted(
                    identity = event.identity,
                    definition = definition,
                    operationVersion = operationVersion,
                    generation = operationGeneration,
                    response = response,
                    result = event.result,
                )
            )
        }
    }

    // The completion frees its reservation only if it still owns it; a result from an older
    // generation or a replaced reservation is reported as Failure.
    private fun completeAutomationSessionsDelete(event: Event.AutomationSessionsDeleteCompleted) {
        val matched = pendingMutations[event.identity] == event.operationVersion
        if (matched) pendingMutations.remove(event.identity)
        if (event.generation != generation || !matched) {
            event.result.complete(TaskAutomationSessionsDeleteResult.Failure())
            return
        }
        // Server failures are passed through as they are and leave state untouched.
        if (event.response !is TaskAutomationSessionsDeleteResult.Success) {
            event.result.complete(event.response)
            return
        }
        val current = mutableState.value
        val cloudDefinitions = if (event.definition.source == TaskDefinitionSource.Cloud) {
            current.cloudDefinitions - event.definition.taskId
        } else {
            current.cloudDefinitions
        }
        val definitionKey = "${event.definition.cliId}:${event.definition.taskId}"
        val localDefinitions = if (event.definition.source == TaskDefinitionSource.Local) {
            current.localDefinitions - definitionKey
        } else {
            current.localDefinitions
        }
        // After the sessions are gone, the task's definition and every hidden execution that
        // matches it leave state, and so do their conversations.
        val hiddenExecutions = current.hiddenExecutions.values
            .filter { execution -> execution.matches(event.definition) }
            .map { execution -> execution.id }
            .toSet()
        val nextHiddenExecutions = current.hiddenExecutions - hiddenExecutions
        val nextCanonicalConversations = current.canonicalConversations - hiddenExecutions
        val nextConversations = current.conversations - hiddenExecutions
        val nextExecutionsByChatSession = nextHiddenExecutions.values.associateBy { execution -> execution.chatSessionId }
        mutableState.value = current.copy(
            cloudDefinitions = cloudDefinitions,
            localDefinitions = localDefinitions,
            hiddenExecutions = nextHiddenExecutions,
            hiddenExecutionsBySession = nextExecutionsByChatSession,
            canonicalConversations = nextCanonicalConversations,
            conversations = nextConversations,
        )
        activeAccount?.let { account ->
            when (event.definition.source) {
                TaskDefinitionSource.Cloud -> persist { snapshotStore.writeCloudDefinitions(account, cloudDefinitions.values.toList()) }
                TaskDefinitionSource.Local -> persist { snapshotStore.writeLocalDefinitions(account, localDefinitions.values.toList()) }
            }
            persist { snapshotStore.writeHiddenExecutions(account, nextHiddenExecutions.values.toList()) }
            persist { snapshotStore.writeConversations(account, nextCanonicalConversations.values.toList()) }
        }
        event.result.complete(event.response)
    }

    // Fetches one local definition by cliId and taskId and reports Found, NotFound or Failed.
    private fun requestLocalDefinition(event: Event.LocalDefinitionRequested) {
        if (activeAccount == null) {
            event.result.complete(TaskLocalDefinitionRefreshResult.Failed)
            return
        }
        val requestGeneration = generation
        scope.launch {
            val response = fetchLocalDefinition(event.cliId, event.taskId)
            events.send(
                Event.LocalDefinitionCompleted(
                    cliId = event.cliId,
                    taskId = event.taskId,
                    generation = requestGeneration,
                    response = response,
                    result = event.result,
                )
            )
        }
    }

    // A found definition updates the list only if the task is already listed; a missing one is
    // reported as NotFound but not removed from state.
    private fun completeLocalDefinition(event: Event.LocalDefinitionCompleted) {
        if (event.generation != generation) {
            event.result.complete(TaskLocalDefinitionRefreshResult.Failed)
            return
        }
        when (val response = event.response) {
            null -> event.result.complete(TaskLocalDefinitionRefreshResult.Failed)
            is LocalDefinitionResponse.Missing -> event.result.complete(TaskLocalDefinitionRefreshResult.NotFound)
            is LocalDefinitionResponse.Found -> {
                val key = "${response.definition.cliId}:${response.definition.taskId}"
                if (mutableState.value.localDefinitions.containsKey(key)) {
                    applyMutation(response.definition)
                }
                event.result.complete(TaskLocalDefinitionRefreshResult.Found)
            }
        }
    }

    // Counts the fetch as in flight and captures the current version, so pushes arriving during
    // the fetch are staged and win over its result.
    private fun requestDetailDefinition(event: Event.DetailDefinitionRequested) {
        if (activeAccount == null) {
            event.result.complete(TaskDefinitionPreflightResult.Failed)
            return
        }
        val requestGeneration = generation
        val requestVersion = nextOperationVersion
        val key = event.source.pushKey(event.taskId)
        pendingDetailDefinitionCounts[key] = (pendingDetailDefinitionCounts[key] ?: 0) + 1
        scope.launch {
            val response = try {
                detailDefinitionFetcher(event.source, event.taskId, event.cliId)
            } catch (error: TaskDomainUnauthorizedException) {
                disposeAfterUnauthorized(error)
                return@launch
            } catch (error: Throwable) {
                // Cancellation must stay cancellation; any other error becomes a Failed result
                // that still goes through the reducer.
                if (error is CancellationException) throw error
                TaskDefinitionPreflightResult.Failed
            }
            events.send(
                Event.DetailDefinitionCompleted(
                    source = event.source,
                    taskId = event.taskId,
                    cliId = event.cliId,
                    generation = requestGeneration,
                    requestVersion = requestVersion,
                    response = response,
                    result = event.result,
                )
            )
        }
    }

    // Turns a detail fetch result into a cache update, letting any push staged after the request
    // overrule what the server returned.
    private fun completeDetailDefinition(event: Event.DetailDefinitionCompleted) {
        if (event.generation != generation) {
            event.result.complete(TaskDefinitionPreflightResult.Failed)
            return
        }
        val key = event.source.pushKey(event.taskId)
        // A missing count is treated as 1, so the result is 0 and the key is removed instead of
        // going negative.
        val remaining = (pendingDetailDefinitionCounts[key] ?: 1) - 1
        if (remaining > 0) pendingDetailDefinitionCounts[key] = remaining
        else pendingDetailDefinitionCounts.remove(key)
        val deleteVersion = newerDetailDeletes[key]
        // Example: requestVersion 10 and a delete push staged at 12, so the answer is Deleted even
        // if the server returned Found.
        val newerDelete = deleteVersion != null && deleteVersion > event.requestVersion
        val newerDefinition = newerDetailDefinitions[key]?.takeIf { (version, _) -> version > event.requestVersion }?.second
        val response = when {
            newerDelete -> TaskDefinitionPreflightResult.Deleted
            newerDefinition != null -> TaskDefinitionPreflightResult.Found(newerDefinition)
            else -> event.response
        }
        when (response) {
            is TaskDefinitionPreflightResult.Found -> cacheDetailDefinition(response.definition)
            TaskDefinitionPreflightResult.Deleted -> removeDefinitionCaches(event.source, event.taskId, event.cliId)
            TaskDefinitionPreflightResult.Failed -> Unit
        }
        // Staging is cleared only when the last concurrent fetch for the key has finished; earlier
        // finishers still need it.
        if (remaining <= 0) {
            newerDetailDefinitions.remove(key)
            newerDetailDeletes.remove(key)
        }
        event.result.complete(response)
    }

    // Stores the definition in the detail cache and, if the task is listed, updates the list too;
    // a detail fetch never adds a task to a list.
    private fun cacheDetailDefinition(definition: TaskDefinition) {
        val current = mutableState.value
        val next = current.detailDefinitions + (definition.identity to definition)
        val isListed = when (definition.source) {
            TaskDefinitionSource.Cloud -> current.cloudDefinitions.containsKey(definition.taskId)
            TaskDefinitionSource.Local -> current.localDefinitions.containsKey("${definition.cliId}:${definition.taskId}")
        }
        mutableState.value = current.copy(detailDefinitions = next)
        if (isListed) applyMutation(definition)
        activeAccount?.let { account ->
            persist { snapshotStore.writeDetailDefinitions(account, next.values.toList()) }
        }
    }

    // Removes a task from the detail cache and its list. For local tasks a null cliId matches
    // every CLI, while a given cliId limits the removal to that CLI.
    private fun removeDefinitionCaches(
        source: TaskDefinitionSource,
        taskId: String,
        cliId: String?,
    ) {
        val previous = mutableState.value
        val detailDefinitions = previous.detailDefinitions.filterValues { definition ->
            definition.source != source
                || definition.taskId != taskId
                || source == TaskDefinitionSource.Local && cliId != null && definition.cliId != cliId
        }
        val cloudDefinitions = if (source == TaskDefinitionSource.Cloud) {
            previous.cloudDefinitions - taskId
        } else {
            previous.cloudDefinitions
        }
        val localDefinitions = if (source == TaskDefinitionSource.Local) {
            previous.localDefinitions.filterValues { definition ->
                definition.taskId != taskId || cliId != null && definition.cliId != cliId
            }
        } else {
            previous.localDefinitions
        }
        mutableState.value = previous.copy(
            cloudDefinitions = cloudDefinitions,
            localDefinitions = localDefinitions,
            detailDefinitions = detailDefinitions,
        )
        val account = activeAccount ?: return
        persist { snapshotStore.writeDetailDefinitions(account, detailDefinitions.values.toList()) }
        if (source == TaskDefinitionSource.Cloud) {
            persist { snapshotStore.writeCloudDefinitions(account, cloudDefinitions.values.toList()) }
        } else {
            persist { snapshotStore.writeLocalDefinitions(account, localDefinitions.values.toList()) }
        }
    }

    // Applies a successful pin to state, records its version, and then reloads that source with
    // the mutation's version as the request version.
    private fun completeAutomationPin(event: Event.AutomationPinCompleted) {
        val current = pendingMutations[event.identity] == event.operationVersion
        if (current) pendingMutations.remove(event.identity)
        // A result from an older generation, or one whose reservation was replaced, is reported as
        // false and not applied.
        if (event.generation != generation || !current) {
            event.result.complete(false)
            return
        }
        val definition = event.definition
        if (definition == null) {
            event.result.complete(false)
            return
        }
        applyMutation(definition)
        successfulMutationVersions[event.identity] = event.operationVersion
        event.result.complete(true)
        // The reload uses operationVersion, so in retainNewerMutation the server's answer for this
        // task replaces the pin record instead of being overridden by it.
        refreshDefinitionSource(event.source, event.operationVersion)
    }

    // Writes one definition into its list, replacing any entry with the same key, and optionally
    // marks its identity as live from a push.
    private fun applyMutation(
        definition: TaskDefinition,
        isLiveScheduledTaskDefinition: Boolean = false,
    ) {
        val previous = mutableState.value
        val liveScheduledTaskDefinitionIdentities = if (isLiveScheduledTaskDefinition) {
            previous.liveScheduledTaskDefinitionIdentities + definition.identity
        } else {
            previous.liveScheduledTaskDefinitionIdentities
        }
        when (definition.source) {
            TaskDefinitionSource.Cloud -> {
                val cloudDefinitions = previous.cloudDefinitions + (definition.taskId to definition)
                mutableState.value = previous.copy(
                    cloudDefinitions = cloudDefinitions,
                    liveScheduledTaskDefinitionIdentities = liveScheduledTaskDefinitionIdentities,
                )
                val account = activeAccount ?: return
                persist { snapshotStore.writeCloudDefinitions(account, cloudDefinitions.values.toList()) }
            }
            TaskDefinitionSource.Local -> {
                val key = "${definition.cliId}:${definition.taskId}"
                val localDefinitions = previous.localDefinitions + (key to definition)
                mutableState.value = previous.copy(
                    localDefinitions = localDefinitions,
                    liveScheduledTaskDefinitionIdentities = liveScheduledTaskDefinitionIdentities,
                )
                val account = activeAccount ?: return
                persist { snapshotStore.writeLocalDefinitions(account, localDefinitions.values.toList()) }
            }
        }
    }

    // Lays staged pushes for one source over a freshly fetched map and prunes staging that the
    // fetch already covers.
    private fun retainNewerScheduledTaskPushes(
        source: TaskDefinitionSource,
        requestVersion: Long,
        incoming: MutableMap<String, TaskDefinition>,
        outputKey: (TaskDefinition) -> String,
    ) {
        newerScheduledTaskDefinitions.entries.toList().forEach { (identity, staged) ->
            val (operationVersion, definition) = staged
            if (definition.source != source) return@forEach
            val key = outputKey(definition)
            // A fetched copy equal to the push clears the staging; a push newer than the request
            // replaces the fetched copy; an older push is simply dropped. Example: requestVersion
            // 5, push staged at 7, server shows old data, so the push is kept.
            when {
                incoming[key] == definition -> newerScheduledTaskDefinitions.remove(identity)
                operationVersion > requestVersion -> incoming[key] = definition
                else -> newerScheduledTaskDefinitions.remove(identity)
            }
        }
        // Deletes are keyed by source name and colon, and only this source's keys are examined or
        // pruned here.
        val prefix = "${source.name}:"
        val deletedKeys = newerScheduledTaskDeletes.filter { (key, operationVersion) ->
            key.startsWith(prefix) && operationVersion > requestVersion
        }.keys
        newerScheduledTaskDeletes.keys
            .filter { it.startsWith(prefix) && it !in deletedKeys }
            .forEach(newerScheduledTaskDeletes::remove)
        if (deletedKeys.isNotEmpty()) {
            // Fetched entries are removed by push key when a delete newer than the request exists
            // for them.
            incoming.entries.removeAll { (_, definition) -> definition.pushKey() in deletedKeys }
        }
    }

    // Reloads one definition source without affecting resolution, waiters or the pending full
    // refresh.
    private fun refreshDefinitionSource(source: TaskDefinitionSource, requestVersion: Long) {
        val requestGeneration = generation
        sourceJobs += scope.launch {
            loadDefinitionSource(source, requestGeneration, requestVersion)
        }
    }

    // Completes after the SourceLoaded for this page is reduced, or with false if the request is
    // refused or its job ends abnormally.
    private suspend fun requestCloudDefinitions(append: Boolean): Boolean {
        val completion = CompletableDeferred<Boolean>()
        events.send(Event.CloudPageRequested(append, completion))
        return completion.await()
    }

    private fun requestCloudPage(event: Event.CloudPageRequested) {
            // The cursor, active account and generation are sampled when the event is handled.
            val account = activeAccount
            val pageToken = if (event.append) mutableState.value.cloudNextPageToken else null
            // Refused when no account is active or any cloud request, including one from a full
            // refresh, is still running.
            if (account == null || cloudRequestInFlight) {
                event.result.complete(false)
                return
            }
            // Appending needs a token; once the last page has loaded there is nothing to fetch.
            if (event.append && pageToken.isNullOrBlank()) {
                event.result.complete(false)
                return
            }
            cloudRequestInFlight = true
            if (event.append) {
                mutableState.value = mutableState.value.copy(cloudIsLoadingNextPage = true, cloudNextPageFailed = false)
            } else {
                mutableState.value = mutableState.value.copy(cloudResolution = TaskSourceResolution.Loading)
            }
            val requestGeneration = generation
            // Captured without incrementing, like in refreshAll, so later local changes outrank
            // this page.
            val requestOperationVersion = nextOperationVersion
            // The job sits in sourceJobs, so activation or logout cancels it, and
            // invokeOnCompletion then answers the caller.
            sourceJobs += scope.launch {
                    events.send(
                        Event.SourceLoaded(
                            generation = requestGeneration,
                            source = Source.Cloud,
                            items = fetchCloudDefinitions(pageToken = pageToken),
                            requestVersion = requestOperationVersion,
                            requestType = if (event.append) "cloud_pagination" else "cloud_refresh",
                            append = event.append,
                            completion = event.result,
                        ),
                    )
            }.also { job ->
                // A job cancelled before its result is handled still releases the waiting caller.
                job.invokeOnCompletion { cause -> if (cause != null) event.result.complete(false) }
            }
    }

    // Returns the fetched definition, or a copy that keeps the pin state currently shown when a
    // successful pin change is newer than this fetch.
    private fun retainNewerMutation(
        definition: TaskDefinition,
        requestVersion: Long,
        current: TaskDomainState,
        preserveMatchingVersion: Boolean,
    ): TaskDefinition {
        val mutationVersion = successfulMutationVersions[definition.identity] ?: return definition
        val currentDefinition = when (definition.source) {
            TaskDefinitionSource.Cloud -> current.cloudDefinitions[definition.taskId]
            TaskDefinitionSource.Local -> current.localDefinitions["${definition.cliId}:${definition.taskId}"]
        } ?: return definition
        // When the server already agrees with what is shown, the pin record has done its job and
        // is dropped.
        if (hasSamePinSortingState(definition, currentDefinition)) {
            successfulMutationVersions.remove(definition.identity)
            return definition
        }
        // A mutation no newer than the request is assumed to be included in the fetch. With
        // preserveMatchingVersion, a version equal to the request still counts as newer.
        if (mutationVersion <= requestVersion &&
            !(preserveMatchingVersion && mutationVersion == requestVersion)
        ) {
            successfulMutationVersions.remove(definition.identity)
            return definition
        }
        // Example: a pin at version 9 while a list fetched at version 8 still shows the task
        // unpinned, so the shown pinned state and pinnedAt are kept.
        return definition.copy(
            isPinned = currentDefinition.isPinned,
            pinnedAt = currentDefinition.pinnedAt,
            // Keep the pin sorting state of the newer mutation that is already displayed.
            updatedAt = if (currentDefinition.isPinned) {
                definition.updatedAt
            } else {
                currentDefinition.updatedAt
            },
        )
    }

    // updatedAt is compared only when unpinned, since unpinning stamps it and pinning keeps it.
    private fun hasSamePinSortingState(first: TaskDefinition, second: TaskDefinition): Boolean =
        first.isPinned == second.isPinned &&
            first.pinnedAt == second.pinnedAt &&
            (first.isPinned || first.updatedAt == second.updatedAt)

    // Writes the full canonical map, hidden executions included, and skips the write when no
    // account is active.
    private fun persistConversations(conversations: Map<String, TaskConversation>) {
        val account = activeAccount ?: return
        persist { snapshotStore.writeConversations(account, conversations.values.toList()) }
    }

    // Splits a conversation list into canonical conversations and hidden executions. Hidden
    // conversations already in state are kept even when the list omits them.
    private fun partitionConversationSnapshot(
        items: List<TaskConversation>,
    ): Pair<Map<String, TaskConversation>, Map<String, HiddenExecution>> {
        val hidden = mutableState.value.hiddenExecutions.toMutableMap()
        val execution = items
            .map { normalizeConversation(it) }
            .fold(
                mutableState.value.canonicalConversations
                    .filterValues { conversation ->
                        !conversation.hiddenStatus.isNullOrBlank()
                    }
                    .toMutableMap(),
            ) { result, conversation ->
                val existing = hidden[conversation.id]
                // A conversation marked scheduled_task becomes or stays a hidden execution.
                if (conversation.hiddenStatus == "scheduled_task") {
                    hidden[conversation.id] = conversation.hiddenExecution()
                    result[conversation.id] = conversation
                } else if (existing != null) {
                    val stored = mutableState.value.canonicalConversations[conversation.id]
                    val protected = stored?.let { existingConversation ->
                        existingConversation.mergePlatformSnapshot(conversation)
                    } ?: conversation
                    val updatedConversation = protected.copy(
                        cliId = conversation.cliId ?: existing.cliId,
                        hiddenStatus = "scheduled_task",
                        scheduledTaskId = existing.scheduledTaskId,
                    )
                    hidden[conversation.id] = updatedConversation.hiddenExecution()
                    result[conversation.id] = updatedConversation
                } else {
                    // Anything else is ordinary, and any stale hidden record for that id is
                    // dropped.
                    hidden.remove(conversation.id)
                    result[conversation.id] = conversation
                }
                result
            }
        return execution to hidden
    }

    // Writes one conversation into the canonical, visible and hidden maps according to its hidden
    // status, then persists both maps.
    private fun applyCanonicalConversation(conversation: TaskConversation) {
        val current = mutableState.value
        val canonical = current.canonicalConversations + (conversation.id to conversation)
        val visible = if (conversation.hiddenStatus.isNullOrBlank()) {
            current.conversations + (conversation.id to conversation)
        } else {
            current.conversations - conversation.id
        }
        val hiddenExecutions = if (conversation.hiddenStatus == "scheduled_task") {
            current.hiddenExecutions +
                (conversation.id to conversation.hiddenExecution())
        } else {
            current.hiddenExecutions - conversation.id
        }
        // The hidden executions pass through TaskDomainSnapshotStore.boundHiddenExecutions before
        // the by-id and by-session maps are rebuilt from its result.
        val boundHiddenExecutions = TaskDomainSnapshotStore
            .boundHiddenExecutions(hiddenExecutions.values.toList())
        val hiddenById = boundHiddenExecutions.associateBy { execution -> execution.id }
        mutableState.value = current.copy(
            canonicalConversations = canonical,
            conversations = visible,
            hiddenExecutions = hiddenById,
            hiddenExecutionsBySession = hiddenById.values.associateBy { execution ->
                execution.chatSessionId
            },
            cachedHiddenExecutionIds = current.cachedHiddenExecutionIds - conversation.id,
        )
        persistConversations(canonical)
        persistHiddenExecutions(hiddenById)
    }

    // Adds or replaces one hidden execution under the same bound and persists the list it
    // produced.
    private fun applyHiddenExecution(execution: HiddenExecution) {
        val current = mutableState.value
        val hiddenExecutions = TaskDomainSnapshotStore.boundHiddenExecutions(
            (current.hiddenExecutions + (execution.id to execution)).values.toList(),
        )
        val hiddenById = hiddenExecutions.associateBy { snapshot -> snapshot.id }
        mutableState.value = current.copy(
            hiddenExecutions = hiddenById,
            hiddenExecutionsBySession = hiddenExecutions.associateBy { snapshot ->
                snapshot.chatSessionId
            },
            cachedHiddenExecutionIds = current.cachedHiddenExecutionIds - execution.id,
        )
        val account = activeAccount
        if (account != null) {
            persist { snapshotStore.writeHiddenExecutions(account, hiddenExecutions) }
        }
    }

    // Normalizes the conversation again inside the reducer, where the CLI catalog is current,
    // before storing it.
    private fun applyPreparedConversation(conversation: TaskConversation): TaskConversation {
        val prepared = normalizeConversation(conversation)
        applyCanonicalConversation(prepared)
        return prepared
    }

    // Runs later on the snapshot scope, so a write never blocks the reducer; it captures the
    // values passed in, not later state.
    private fun persist(block: () -> Unit) {
        enqueueSnapshotEffect { block() }
    }

    private fun persistHiddenExecutions(hiddenExecutions: Map<String, HiddenExecution>) {
        val account = activeAccount
        if (account != null) {
            persist {
                snapshotStore.writeHiddenExecutions(account, hiddenExecutions.values.toList())
            }
        }
    }

    private fun enqueueSnapshotEffect(block: suspend () -> Unit) {
        // The unlimited channel takes the effect at once, and effects run in the order they were
        // queued.
        snapshotEffects.trySend(block)
    }

    // An unknown conversation is resolved first, which registers it, so the reducer-side request
    // can find it.
    private suspend fun requestConversationMutation(
        mutation: ConversationMutation,
    ): TaskConversationMutationResult {
        if (conversationById(mutation.id) == null &&
            prepareConversationForOpen(ConversationIdentifier.ConversationId(mutation.id)) == null
        ) {
            return TaskConversationMutationResult.Failure()
        }
        val result = CompletableDeferred<TaskConversationMutationResult>()
        events.send(Event.ConversationMutationRequested(mutation, result))
        return result.await()
    }

    // The conversation is captured here and passed to the job, which uses it to choose the cloud
    // automation delete path.
    private fun requestConversationMutation(event: Event.ConversationMutationRequested) {
        val conversation = conversationById(event.mutation.id)
        if (activeAccount != null &&
            conversation != null &&
            !pendingConversationMutations.containsKey(event.mutation.id)
        ) {
            val operationId = ++nextMutationOperationId
            // Stamped with the account session, not the refresh generation, so a refresh during
            // the request does not discard its result.
            val generation = accountSessionId
            pendingConversationMutations[event.mutation.id] = operationId
            scope.launch {
                val response = executeConversationMutation(event.mutation, conversation)
                events.send(
                    Event.ConversationMutationCompleted(
                        mutation = event.mutation,
                        operationVersion = operationId,
                        generation = generation,
                        response = response,
                        result = event.result,
                    ),
                )
            }
        } else {
            event.result.complete(TaskConversationMutationResult.Failure())
        }
    }

    // Applies a successful conversation mutation to state; a stale completion, one that lost its
    // reservation, or a failed response is answered without changing state.
    private fun completeConversationMutation(event: Event.ConversationMutationCompleted) {
        val pendingOperationId = pendingConversationMutations[event.mutation.id]
        val ownsPendingMutation = pendingOperationId == event.operationVersion
        if (ownsPendingMutation) {
            pendingConversationMutations.remove(event.mutation.id)
        }
        if (event.generation != accountSessionId || !ownsPendingMutation) {
            event.result.complete(TaskConversationMutationResult.Failure())
            return
        }
        // A null response, from a local error or a failure without a body, becomes a plain
        // Failure.
        when (val mutation = event.response?.result) {
            TaskConversationMutationResult.Success -> Unit
            else -> {
                event.result.complete(
                    mutation ?: TaskConversationMutationResult.Failure(),
                )
                return
            }
        }
        val mutation = event.mutation
        // Deleting a hidden execution removes it directly; deleting an ordinary conversation also
        // stages a delete so an older list cannot restore it.
        if (mutation is ConversationMutation.Delete) {
            val current = mutableState.value
            if (current.hiddenExecutions.containsKey(mutation.id)) {
                val hiddenExecutions = current.hiddenExecutions - mutation.id
                val canonical = current.canonicalConversations - mutation.id
                val visible = current.conversations - mutation.id
                val hiddenById = hiddenExecutions.values.associateBy { it.chatSessionId }
                mutableState.value = current.copy(
                    canonicalConversations = canonical,
                    conversations = visible,
                    hiddenExecutions = hiddenExecutions,
                    hiddenExecutionsBySession = hiddenById,
                )
                persistConversations(canonical)
                persistHiddenExecutions(hiddenExecutions)
            } else {
                nextOperationVersion += 1
                newerConversationDeletes[mutation.id] = nextOperationVersion
                newerConversations.remove(mutation.id)
                val canonical = current.canonicalConversations - mutation.id
                val visible = current.conversations - mutation.id
                mutableState.value = current.copy(
                    canonicalConversations = canonical,
                    conversations = visible,
                )
                persistConversations(canonical)
            }
        } else {
            val existing = conversationById(event.mutation.id)
            // Prefers the server's patch on the stored copy, then a conversation built from the
            // patch, then a full conversation, then the stored copy unchanged.
            val conversation = event.response?.patch?.let { patch ->
                existing?.let { value -> patch.applyTo(value) } ?: patch.newConversation()
            } ?: event.response?.conversation ?: existing ?: run {
                event.result.complete(TaskConversationMutationResult.Failure())
                return
            }
            val current = mutableState.value
            // A hidden execution keeps its scheduled-task status and ids even when the patch
            // leaves them out, so it stays out of the visible list.
            if (current.hiddenExecutions.containsKey(event.mutation.id)) {
                val hidden = current.hiddenExecutions.getValue(event.mutation.id)
                applyCanonicalConversation(
                    conversation.copy(
                        hiddenStatus = conversation.hiddenStatus ?: "scheduled_task",
                        scheduledTaskId = conversation.scheduledTaskId
                            ?: hidden.scheduledTaskId,
                        cliId = conversation.cliId ?: hidden.cliId,
                    ),
                )
            } else {
                // Staged like a push, so a conversation list fetched earlier keeps the mutated
                // copy.
                nextOperationVersion += 1
                newerConversations[event.mutation.id] = nextOperationVersion to conversation
                newerConversationDeletes.remove(event.mutation.id)
                applyCanonicalConversation(conversation)
            }
        }
        event.result.complete(TaskConversationMutationResult.Success)
    }

    // Returns null when the request failed locally or a logged failure came without a response body.
    private suspend fun executeConversationMutation(
        mutation: ConversationMutation,
        scheduledTaskConversation: TaskConversation,
    ): ConversationMutationResponse? {
        return runCatching {
            when (mutation) {
                is ConversationMutation.Rename -> {
                    // Rename sends the id and new title as a JSON body over PUT.
                    val result = httpClient.putResult(
                        hostType = KmpHostType.Ai,
                        path = "/api/solo_hub/v1/conversations",
                        body = json.encodeToString(
                            ConversationRenameRequestDto(
                                conversationId = mutation.id,
                                title = mutation.title,
                            ),
                        ),
                        options = AI_OPTIONS,
                        deserializer = KmpBusinessResponse.serializer(ConversationMutationDataDto.serializer()),
                    )
                    val response = result.data
                    val logged = result.logBusinessFailure(
                        tag = "KMP.TaskDomain",
                        operation = "rename_conversation",
                        endpoint = "/api/solo_hub/v1/conversations",
                        successCodes = setOf(200L),
                        fields = mapOf("conversation_id" to mutation.id),
                    )
                    if (logged) {
                        // Inside the inline runCatching this return leaves the whole function: a
                        // failure with a body reports its code, one without a body yields null.
                        return response?.let {
                            ConversationMutationResponse(
                                result = TaskConversationMutationResult.Failure(it.code),
                            )
                        }
                    }
                    val data = requireNotNull(response).data
                    // The requested title is forced onto the patch even when the server omits it,
                    // so the new title always shows.
                    val patch = (data?.conversation?.let { it.patch() } ?: ConversationPatch(id = mutation.id))
                        .copy(title = PatchField.Present(mutation.title))
                    ConversationMutationResponse(
                        result = TaskConversationMutationResult.Success,
                        patch = patch,
                    )
                }

                is ConversationMutation.SetPinned -> {
                    val path = if (mutation.pinned) {
                        "/api/solo_hub/v1/conversations/pin"
                    } else {
                        "/api/solo_hub/v1/conversations/unpin"
                    }
                    val result = httpClient.postResult(
                        hostType = KmpHostType.Ai,
                        path = path,
                        body = json.encodeToString(ConversationIdRequestDto(conversationId = mutation.id)),
                        options = AI_OPTIONS,
                        deserializer = KmpBusinessResponse.serializer(ConversationPinDataDto.serializer()),
                    )
                    val response = result.data
                    val logged = result.logBusinessFailure(
                        tag = "KMP.TaskDomain",
                        operation = if (mutation.pinned) "pin_conversation" else "unpin_conversation",
                        endpoint = path,
                        successCodes = setOf(200L),
                        fields = mapOf("conversation_id" to mutation.id),
                    )
                    if (logged) {
                        return response?.let {
                            ConversationMutationResponse(
                                result = TaskConversationMutationResult.Failure(it.code),
                            )
                        }
                    }
                    val data = requireNotNull(response).data
                    // The server's pin state is preferred, and pinnedAt is cleared when the
                    // conversation ends up unpinned.
                    val isPinned = data?.isPinned ?: mutation.pinned
                    val patch = (data?.conversation?.let { it.patch() } ?: ConversationPatch(id = mutation.id))
                        .copy(
                            isPinned = PatchField.Present(isPinned),
                            pinnedAt = PatchField.Present(if (isPinned) data?.pinnedAt else null),
                        )
                    ConversationMutationResponse(
                        result = TaskConversationMutationResult.Success,
                        patch = patch,
                    )
                }

                is ConversationMutation.Delete -> {
                    // Cloud automation runs are deleted through the remote executions endpoint
                    // instead of the conversation endpoint.
                    if (scheduledTaskConversation.isCloudAutomationExecution()) {
                        deleteCloudAutomationExecution(scheduledTaskConversation)
                    } else {
                    val result = httpClient.deleteResultWithBody(
                        hostType = KmpHostType.Ai,
                        path = "/api/solo_hub/v1/conversations",
                        body = json.encodeToString(ConversationIdRequestDto(conversationId = mutation.id)),
                        options = AI_OPTIONS,
                        deserializer = KmpBusinessResponse.serializer(ConversationDeleteDataDto.serializer()),
                    )
                    val response = result.data
                    val logged = result.logBusinessFailure(
                        tag = "KMP.TaskDomain",
                        operation = "delete_conversation",
                        endpoint = "/api/solo_hub/v1/conversations",
                        successCodes = setOf(200L),
                        fields = mapOf("conversation_id" to mutation.id),
                    )
                    if (logged) {
                        response?.let {
                            ConversationMutationResponse(
                                result = TaskConversationMutationResult.Failure(it.code),
                            )
                        }
                    } else {
                        ConversationMutationResponse(result = TaskConversationMutationResult.Success)
                    }
                    }
                }
            }
        }.getOrElse { throwable ->
            if (throwable is CancellationException) throw throwable
            logLocalFailure("mutate_conversation", throwable)
            null
        }
    }

    // Finds the remote execution behind the conversation's session, then deletes it; a missing
    // task or execution id fails without a delete call.
    private suspend fun deleteCloudAutomationExecution(
        conversation: TaskConversation,
    ): ConversationMutationResponse {
        val taskId = conversation.scheduledTaskId?.takeIf { it.isNotBlank() }
            ?: return ConversationMutationResponse(
                result = TaskConversationMutationResult.Failure(),
            )
        val executionId = findCloudExecutionId(
            taskId = taskId,
            chatSessionId = conversation.chatSessionId,
        ) ?: return ConversationMutationResponse(
            result = TaskConversationMutationResult.Failure(),
        )
        val path = "/api/remote/v1/scheduled_tasks/$taskId/executions/$executionId"
        val result = httpClient.deleteResult(
            hostType = KmpHostType.Remote,
            path = path,
            headers = scheduledTaskHeaders(),
            options = REMOTE_OPTIONS,
            deserializer = KmpBusinessResponse.serializer(DeleteScheduledTaskSessionsDataDto.serializer()),
        )
        val logged = result.logBusinessFailure(
            tag = "KMP.TaskDomain",
            operation = "delete_execution",
            endpoint = path,
            successCodes = setOf(0L),
            fields = mapOf(
                "task_id" to taskId,
                "execution_id" to executionId,
                "conversation_id" to conversation.id,
            ),
        )
        // The business code, when present, is passed on in the Failure.
        if (logged) {
            return ConversationMutationResponse(
                result = TaskConversationMutationResult.Failure(
                    code = result.data?.code?.takeIf { it != -999L },
                ),
            )
        }
        return ConversationMutationResponse(result = TaskConversationMutationResult.Success)
    }

    // Scans the task's executions page by page for the one whose session id matches; a blank
    // session id, any failed page or no match gives null.
    private suspend fun findCloudExecutionId(taskId: String, chatSessionId: String): String? {
        if (chatSessionId.isBlank()) return null
        val path = "/api/remote/v1/scheduled_tasks/$taskId/executions"
        var pageToken: String? = null
        // Paging stops as soon as a page token comes back a second time.
        val visited = mutableSetOf<String?>()
        // The first pass adds the null token; a server that hands back a token already seen ends
        // the loop instead of repeating pages.
        while (visited.add(pageToken)) {
            val result = httpClient.getResult(
                hostType = KmpHostType.Remote,
                path = path,
                headers = scheduledTaskHeaders(),
                queries = buildMap {
                    put("page_size", AUTOMATION_EXECUTION_PAGE_SIZE.toString())
                    pageToken?.let { put("page_token", it) }
                },
                options = REMOTE_OPTIONS,
                deserializer = KmpBusinessResponse.serializer(ExecutionListDto.serializer()),
            )
            if (result.logBusinessFailure(
                    tag = "KMP.TaskDomain",
                    operation = "resolve_execution_for_delete",
                    endpoint = path,
                    successCodes = setOf(0L),
                    fields = mapOf(
                        "task_id" to taskId,
                        "session_id" to chatSessionId,
                        "page_token" to pageToken.orEmpty(),
                    ),
                )
            ) {
                return null
            }
            // Paging stops as soon as a matching execution with a non-blank id is found.
            val response = requireNotNull(result.data)
            response.data?.items.orEmpty()
                .firstOrNull { it.chatSessionId == chatSessionId }
                ?.executionId
                ?.takeIf(String::isNotBlank)
                ?.let { return it }
            // A missing or blank token means the last page has been scanned.
            pageToken = response.data?.nextPageToken?.takeIf(String::isNotBlank) ?: break
        }
        return null
    }

    // Loads the first page of conversations with the fixed CONVERSATION_QUERIES; a null item list
    // in the result means failure.
    private suspend fun fetchConversations(): ConversationFetchResult = runCatching {
        val result = httpClient.getResult(
            hostType = KmpHostType.Ai,
            path = "/api/solo_hub/v1/conversations",
            headers = scheduledTaskHeaders(),
            queries = CONVERSATION_QUERIES,
            options = AI_OPTIONS,
            deserializer = KmpBusinessResponse.serializer(ConversationListDto.serializer()),
        )
        if (result.logBusinessFailure(
                tag = "KMP.TaskDomain",
                operation = "load_conversations",
                endpoint = "/api/solo_hub/v1/conversations",
                successCodes = setOf(200L),
            )
        ) {
            // This return leaves the function past fold; the HTTP status is kept only when it is
            // positive and not 200, so the UI can show it.
            return ConversationFetchResult(null, result.statusCode.takeIf { it > 0 && it != 200 })
        }
        val response = requireNotNull(result.data)
        response.data?.conversations.orEmpty().mapNotNull(ConversationDto::domain)
    }.fold(
        onSuccess = { ConversationFetchResult(it) },
        onFailure = { error ->
            if (error is CancellationException) throw error
            logLocalFailure("load_conversations", error)
            ConversationFetchResult(null)
        },
    )

    // Fetches one page of up to 100 cloud tasks with empty tasks hidden; a missing token requests
    // the first page, and 0 is the accepted business code.
    private suspend fun fetchCloudDefinitions(pageToken: String? = null): SuccessfulRequest<CloudDefinitionPage>? = request(
        host = KmpHostType.Remote,
        path = "/api/remote/v1/scheduled_tasks",
        queries = buildMap {
            put("page_size", "100")
            put("hide_empty", "true")
            pageToken?.let { put("page_token", it) }
        },
        options = REMOTE_OPTIONS,
        deserializer = KmpBusinessResponse.serializer(CloudListDto.serializer()),
        0L,
        mapper = { response ->
            CloudDefinitionPage(
                definitions = response.data?.items.orEmpty().mapNotNull { it.domain(TaskDefinitionSource.Cloud) },
                nextPageToken = response.data?.nextPageToken?.takeIf(String::isNotBlank),
            )
        },
    )

    // Maps a single cloud task lookup to Found, Deleted or Failed for the detail cache.
    internal suspend fun fetchCloudDefinition(taskId: String): TaskDefinitionPreflightResult = runCatching {
        val path = "/api/remote/v1/scheduled_tasks/$taskId"
        val result = httpClient.getResult(
            hostType = KmpHostType.Remote,
            path = path,
            headers = scheduledTaskHeaders(),
            options = REMOTE_OPTIONS,
            deserializer = KmpBusinessResponse.serializer(CloudDetailDto.serializer()),
        )
        val response = result.data
        when {
            // Checked before the failure logging, so this not-found response becomes Deleted and
            // is not logged as an error.
            result.statusCode == 404 && response?.code == SCHEDULED_TASK_NOT_FOUND_CODE -> TaskDefinitionPreflightResult.Deleted
            // Found only when no failure was logged, a body exists, and the task in it converts;
            // anything else is Failed.
            !result.logBusinessFailure(
                tag = "KMP.TaskDomain",
                operation = "preflight_cloud_definition",
                endpoint = path,
                successCodes = setOf(0L),
                fields = mapOf("task_id" to taskId),
            ) && response != null -> response.data
                ?.scheduledTask
                ?.domain(TaskDefinitionSource.Cloud)
                ?.let(TaskDefinitionPreflightResult::Found)
                ?: TaskDefinitionPreflightResult.Failed
            else -> TaskDefinitionPreflightResult.Failed
        }
    }.getOrElse { error ->
        if (error is CancellationException) throw error
        logLocalFailure(
            "preflight_cloud_definition",
            error,
            mapOf("task_id" to taskId),
        )
        TaskDefinitionPreflightResult.Failed
    }

    // Loads only the first page of up to 100 local tasks with empty tasks hidden; there is no
    // further paging for local tasks.
    internal suspend fun fetchLocalDefinitions(): SuccessfulRequest<List<TaskDefinition>>? = requestList(
        host = KmpHostType.Ai,
        path = "/api/solo_hub/v1/scheduled_tasks",
        queries = mapOf("page_size" to "100", "page_index" to "0", "hide_empty" to "true"),
        options = AI_OPTIONS,
        deserializer = KmpBusinessResponse.serializer(LocalListDto.serializer()),
        200L,
        mapper = { response -> response.data?.scheduledTasks.orEmpty().mapNotNull { it.domain(TaskDefinitionSource.Local) } },
    )

    // Looks up one local task; null means the request failed, Missing means it succeeded but no
    // task in it converted.
    private suspend fun fetchLocalDefinition(
        cliId: String,
        taskId: String
    ): LocalDefinitionResponse? = request(
        host = KmpHostType.Ai,
        path = "/api/solo_hub/v1/scheduled_tasks",
        queries = mapOf(
            "cli_id" to cliId,
            "scheduled_task_id" to taskId,
            "page_size" to "1",
            "page_index" to "0"
        ),
        options = AI_OPTIONS,
        deserializer = KmpBusinessResponse.serializer(LocalListDto.serializer()),
        successCode = 200L
    ) { response ->
        response.data?.scheduledTasks.orEmpty().firstNotNullOfOrNull { it.domain(TaskDefinitionSource.Local) }
            ?.let(LocalDefinitionResponse::Found)
            ?: LocalDefinitionResponse.Missing
    }?.value

    private suspend fun <T : Any, R> requestList(
        host: KmpHostType,
        path: String,
        queries: Map<String, String>,
        options: KmpHttpRequestOptions,
        deserializer: DeserializationStrategy<KmpBusinessResponse<T>>,
        successCode: Long,
        mapper: (KmpBusinessResponse<T>) -> List<R>
    ): SuccessfulRequest<List<R>>? = request(host, path, queries, options, deserializer, successCode, mapper)

    // Returns null when the request fails or the business code is not accepted; both cases are logged.
    private suspend fun <T : Any, R> request(
        host: KmpHostType,
        path: String,
        queries: Map<String, String>,
        options: KmpHttpRequestOptions,
        deserializer: DeserializationStrategy<KmpBusinessResponse<T>>,
        successCode: Long,
        mapper: (KmpBusinessResponse<T>) -> R
    ): SuccessfulRequest<R>? = try {
        val result = httpClient.getResult(host, path, scheduledTaskHeaders(), queries, options, deserializer)
        val response = result.data
        // The mapper runs only when no failure was logged, so its response is expected to be
        // non-null.
        if (result.logBusinessFailure("KMP.TaskDomain", "request", path, setOf(successCode))) null
        else SuccessfulRequest(
            value = mapper(requireNotNull(response)),
            httpCode = result.statusCode,
            businessCode = response.code ?: successCode,
            logId = result.headers.logIdOrUnavailable(),
            hideEmpty = queries["hide_empty"].toBoolean()
        )
    } catch (error: CancellationException) {
        throw error
    } catch (error: Throwable) {
        logLocalFailure("request", error, mapOf("endpoint" to path))
        null
    }

    // Logs which task ids a definition load returned and what the merged list holds, along with
    // the request's codes and log id.
    private fun logDefinitionRefreshSuccess(
        event: Event.SourceLoaded,
        request: SuccessfulRequest<*>,
        returned: Collection<TaskDefinition>,
        merged: Collection<TaskDefinition>
    ) = KmpALog.info(
        "KMP.TaskDomain",
        "definition_refresh_success",
        mapOf(
            "generation" to event.generation,
            "request_type" to event.requestType,
            "source" to event.source.name.lowercase(Locale.ROOT),
            "endpoint" to if (event.source == Source.Cloud) "/api/remote/v1/scheduled_tasks" else "/api/solo_hub/v1/scheduled_tasks",
            "hide_empty" to request.hideEmpty,
            "http_code" to request.httpCode,
            "biz_code" to request.businessCode,
            "logid" to request.logId,
            "returned_task_count" to returned.size,
            "returned_task_ids" to returned.taskIdsForLog(),
            "merged_task_count" to merged.size,
            "merged_task_ids" to merged.taskIdsForLog()
        )
    )

    // Ids are sorted so the log is the same whatever order the server used.
    private fun Collection<TaskDefinition>.taskIdsForLog(): String =
        map { it.taskId }.sorted().joinToString(",")

    // Looks up the task's latest execution and opens its conversation; a failed call, an empty
    // result, a deleted session or a blank session id gives null.
    private suspend fun findCloudExecution(definition: TaskDefinition): TaskConversation? {
        val path = "/api/remote/v1/scheduled_tasks/${definition.taskId}/executions"
        val response = httpClient.getResult(
            hostType = KmpHostType.Remote,
            path = path,
            headers = scheduledTaskHeaders(),
            queries = mapOf("page_size" to "1"),
            options = REMOTE_OPTIONS,
            deserializer = KmpBusinessResponse.serializer(ExecutionListDto.serializer())
        )
        if (response.logBusinessFailure(
                tag = "KMP.TaskDomain",
                operation = "load_execution",
                endpoint = path,
                successCodes = setOf(0L),
                fields = mapOf("task_id" to definition.taskId)
            )
        ) return null
        val payload = response.data
        val items = payload?.data?.items.orEmpty()
        // Only the most recent execution is considered.
        val execution = items.firstOrNull()
        if (execution == null || execution.chatSessionDeleted || execution.chatSessionId.isBlank()) {
            val fields = mapOf(
                "entry" to "task_list",
                "stage" to "response_validation",
                "reason" to when {
                    execution == null -> "empty_result"
                    execution.chatSessionDeleted -> "session_deleted"
                    else -> "blank_session_id"
                },
                "endpoint" to path,
                "http_code" to response.statusCode,
                "biz_code" to payload?.code,
                "task_id" to definition.taskId,
                "task_source" to definition.source.name.lowercase(Locale.ROOT),
                "item_count" to items.size,
                "execution_id" to (execution?.executionId ?: ""),
                "session_id" to (execution?.chatSessionId ?: ""),
                "session_deleted" to execution?.chatSessionDeleted,
                "logid" to response.headers.logIdOrUnavailable()
            )
            KmpALog.error("KMP.TaskDomain", "load_execution", fields)
            return null
        }
        // Opens by session with a hint naming the task and source, so only a scheduled-task
        // conversation is accepted.
        return prepareConversationForOpen(
            identifier = ConversationIdentifier.ChatSessionId(execution.chatSessionId),
            automationHint = AutomationExecutionHint(
                definition.taskId,
                definition.source,
                chatSessionId = execution.chatSessionId
            )
        )
    }

    // Asks the conversation endpoint for the newest scheduled-task conversation of this local task
    // and CLI, then checks that the reply really belongs to them.
    private suspend fun findLocalExecution(task: TaskDefinition): TaskConversation? {
        val cliId = task.cliId?.takeIf { it.isNotBlank() } ?: return null
        val response = httpClient.getResult(
            hostType = KmpHostType.Ai,
            path = "/api/solo_hub/v1/conversations",
            queries = mapOf(
                "hidden_status" to "scheduled_task",
                "scheduled_task_id" to task.taskId,
                "cli_ids" to cliId,
                "cli_types" to "local",
                "page_size" to "1",
                "page_index" to "0",
                "order_by" to "updated_at",
                "sort" to "desc",
                "has_no_parent_conversation" to "1",
                "has_tasks" to "1"
            ),
            options = AI_OPTIONS,
            deserializer = KmpBusinessResponse.serializer(ConversationListDto.serializer())
        )
        if (response.logBusinessFailure(
                successCodes = setOf(200L), tag = TAG, operation = "load_local_execution",
                endpoint = "/api/solo_hub/v1/conversations",
                fields = mapOf("task_id" to task.taskId)
            )) return null
        val execution = response.data?.data?.conversations?.firstOrNull()
        val resolved = execution?.domain()
        // The first failed check is logged as the reason; a blank hidden status is allowed, any
        // other value must be scheduled_task.
        val failureReason = when {
            execution == null -> "empty_result"
            resolved == null -> "invalid_conversation"
            resolved.scheduledTaskId != task.taskId -> "task_id_mismatch"
            resolved.cliId != task.cliId -> "cli_id_mismatch"
            !resolved.hiddenStatus.isNullOrBlank() &&
                resolved.hiddenStatus != "scheduled_task" -> "hidden_status_mismatch"
            else -> null
        }
        if (failureReason != null) {
            KmpALog.error(
                TAG,
                "load_local_execution",
                mapOf(
                    "entry" to "task_list",
                    "stage" to "response_validation",
                    "reason" to failureReason,
                    "endpoint" to "/api/solo_hub/v1/conversations",
                    "http_code" to response.statusCode,
                    "biz_code" to response.data?.code,
                    "task_id" to task.taskId,
                    "task_source" to task.source.name.lowercase(),
                    "cli_id" to cliId,
                    "item_count" to response.data?.data?.conversations.orEmpty().size,
                    "returned_conversation_id" to execution?.id.orEmpty(),
                    "returned_session_id" to execution?.chatSessionId.orEmpty(),
                    "returned_task_id" to execution?.scheduledTaskId.orEmpty(),
                    "returned_cli_id" to execution?.cliId.orEmpty(),
                    "returned_hidden_status" to execution?.hiddenStatus.orEmpty(),
                    "logid" to response.headers.logIdOrUnavailable()
                )
            )
            return null
        }
        val conversation = requireNotNull(resolved)

        // Opens by conversation id, with a hint that also carries the CLI, so the opened
        // conversation is checked against this task.
        return prepareConversationForOpen(
            identifier = ConversationIdentifier.ConversationId(conversation.id),
            automationHint = AutomationExecutionHint(
                taskId = task.taskId,
                source = task.source,
                cliId = task.cliId,
                chatSessionId = conversation.chatSessionId
            )
        )
    }

    // Finds the conversation for a session id, optionally only among scheduled-task conversations,
    // and checks it against the identifier and hint.
    private suspend fun fetchConversationBySession(
        sessionId: String,
        automationOnly: Boolean,
        automationHint: AutomationExecutionHint? = null
    ): TaskConversation? {
        val response = httpClient.getResult(
            hostType = KmpHostType.Ai,
            path = "/api/solo_hub/v1/conversations",
            queries = buildMap {
                put("cli_conversation_id", sessionId)
                if (automationOnly) {
                    put("hidden_status", "scheduled_task")
                }
                put("has_tasks", "0")
                put("has_no_parent_conversation", "0")
                put("page_size", "1")
            },
            options = AI_OPTIONS,
            deserializer = KmpBusinessResponse.serializer(ConversationListDto.serializer())
        )
        if (response.logBusinessFailure(
                successCodes = setOf(200L), tag = TAG, operation = "resolve_conversation_by_session",
                endpoint = "/api/solo_hub/v1/conversations",
                fields = mapOf("session_id" to sessionId)
            )) return null
        val conversation = response.data?.data?.conversations?.firstOrNull()
        val resolved = conversation?.domain()
        val failureReason = when {
            conversation == null -> "empty_result"
            resolved == null -> "invalid_conversation"
            resolved.chatSessionId != sessionId -> "session_id_mismatch"
            else -> resolved.openValidationFailure(
                identifier = ConversationIdentifier.ChatSessionId(sessionId),
                automationHint = automationHint
            )
        }
        // Validation failures are logged only for automation lookups; a plain lookup that misses
        // is expected, because the filtered one may still find it.
        if (failureReason != null && automationHint != null) {
            KmpALog.error(
                TAG,
                "resolve_conversation_by_session",
                mapOf(
                    "stage" to "response_validation",
                    "reason" to failureReason,
                    "endpoint" to "/api/solo_hub/v1/conversations",
                    "http_code" to response.statusCode,
                    "biz_code" to response.data?.code,
                    "session_id" to sessionId,
                    "automation_only" to automationOnly,
                    "hidden_status_filter" to if (automationOnly) "scheduled_task" else "none",
                    "has_tasks" to 0,
                    "has_no_parent_conversation" to 0,
                    "item_count" to response.data?.data?.conversations.orEmpty().size,
                    "returned_conversation_id" to conversation?.id.orEmpty(),
                    "returned_session_id" to conversation?.chatSessionId.orEmpty(),
                    "returned_hidden_status" to conversation?.hiddenStatus.orEmpty(),
                    "returned_task_id" to conversation?.scheduledTaskId.orEmpty(),
                    "returned_cli_id" to conversation?.cliId.orEmpty(),
                    "task_id" to automationHint.taskId.orEmpty(),
                    "task_source" to automationHint.source?.name?.lowercase().orEmpty(),
                    "expected_cli_id" to automationHint.cliId.orEmpty(),
                    "logid" to response.headers.logIdOrUnavailable()
                )
            )
            return null
        }
        if (failureReason != null) return null
        return requireNotNull(resolved)
    }

    // Fetches the full detail of one conversation and attaches the CLI product type and
    // availability to it; a reply for a different id is rejected.
    private suspend fun fetchConversationById(conversationId: String): TaskConversation? {
        if (conversationId.isBlank()) return null
        val response = httpClient.getResult(
            hostType = KmpHostType.Ai,
            path = "/api/solo_hub/v1/conversations/full_detail",
            queries = mapOf("conversation_id" to conversationId),
            options = AI_OPTIONS,
            deserializer = KmpBusinessResponse.serializer(ConversationFullDetailDto.serializer())
        )
        if (response.logBusinessFailure(
                successCodes = setOf(200L), tag = TAG, operation = "resolve_conversation_by_id",
                endpoint = "/api/solo_hub/v1/conversations/full_detail",
                fields = mapOf("conversation_id" to conversationId)
            )) return null
        val detail = response.data?.data ?: return null
        val conversation = detail.conversation?.domain() ?: return null
        val detailed = conversation.withFullDetail(detail.cliProductType, detail.cliAvailable)
        if (detailed.id != conversationId) return null
        return detailed
    }

    // Pins or unpins a cloud task with an empty POST body; on success it returns the definition
    // with its new pin state and null on failure.
    private suspend fun mutateCloudDefinition(
        definition: TaskDefinition,
        pinned: Boolean
    ): TaskDefinition? {
        val action = if (pinned) "pin" else "unpin"
        val result = httpClient.postResult(
            hostType = KmpHostType.Remote,
            path = "/api/remote/v1/scheduled_tasks/${definition.taskId}/$action",
            body = "",
            headers = scheduledTaskHeaders(),
            options = REMOTE_OPTIONS,
            deserializer = KmpBusinessResponse.serializer(JsonElement.serializer())
        )
        if (result.logBusinessFailure("KMP.TaskDomain", action, "/api/remote/v1/scheduled_tasks/${definition.taskId}/$action", setOf(0L), fields = mapOf("task_id" to definition.taskId))) return null
        return afterSuccessfulPinMutation(definition, pinned)
    }

    // Local pins need the CLI id in the body, so a task without one returns null without a
    // request.
    private suspend fun mutateLocalDefinition(
        definition: TaskDefinition,
        pinned: Boolean
    ): TaskDefinition? {
        val cliId = definition.cliId.orEmpty().takeIf(String::isNotBlank) ?: return null
        val action = if (pinned) "pin" else "unpin"
        val result = httpClient.postResult(
            hostType = KmpHostType.Ai,
            path = "/api/solo_hub/v1/scheduled_tasks/$action",
            body = json.encodeToString(LocalPinRequestDto(cliId, definition.taskId)),
            headers = scheduledTaskHeaders(),
            options = AI_OPTIONS,
            deserializer = KmpBusinessResponse.serializer(JsonElement.serializer())
        )
        if (result.logBusinessFailure("KMP.TaskDomain", action, "/api/solo_hub/v1/scheduled_tasks/$action", setOf(200L), fields = mapOf("task_id" to definition.taskId))) return null
        return afterSuccessfulPinMutation(definition, pinned)
    }

    // Builds the definition as it should look after a successful pin change, using nowMillis.
    // Example: with nowMillis at 1000, a cloud pin sets pinnedAt to the string 1000.
    private fun afterSuccessfulPinMutation(
        definition: TaskDefinition,
        pinned: Boolean
    ): TaskDefinition {
        val nowEpochMillis = nowMillis()
        val formattedNow = Instant.fromEpochMilliseconds(nowEpochMillis).toString()
        return definition.copy(
            isPinned = pinned,
            // Cloud tasks store the pin time as epoch millis, local tasks as an ISO-8601 instant.
            pinnedAt = pinned.takeIf { it }?.let {
                when (definition.source) {
                    TaskDefinitionSource.Cloud -> nowEpochMillis.toString()
                    TaskDefinitionSource.Local -> formattedNow
                }
            },
            updatedAt = if (pinned) definition.updatedAt else formattedNow
        )
    }

    // Deletes all sessions of a task and returns the deleted session ids on success; local tasks
    // without a CLI id fail without a request.
    private suspend fun deleteAutomationSessions(
        definition: TaskDefinition
    ): TaskAutomationSessionsDeleteResult {
        return try {
            val result: KmpHttpResult<KmpBusinessResponse<DeleteScheduledTaskSessionsDataDto>> =
                when (definition.source) {
                    TaskDefinitionSource.Cloud -> httpClient.deleteResult(
                        hostType = KmpHostType.Remote,
                        path = "/api/remote/v1/scheduled_tasks/${definition.taskId}/sessions",
                        headers = scheduledTaskHeaders(),
                        options = REMOTE_OPTIONS,
                        deserializer = KmpBusinessResponse.serializer(DeleteScheduledTaskSessionsDataDto.serializer())
                    )

                    TaskDefinitionSource.Local -> {
                        val cliId = definition.cliId.orEmpty().takeIf(String::isNotBlank)
                            ?: return TaskAutomationSessionsDeleteResult.Failure()
                        httpClient.deleteResultWithBody(
                            hostType = KmpHostType.Ai,
                            path = "/api/solo_hub/v1/scheduled_tasks/sessions",
                            body = json.encodeToString(
                                LocalDeleteScheduledTaskSessionsRequestDto(
                                    cliId = cliId,
                                    scheduledTaskId = definition.taskId
                                )
                            ),
                            headers = scheduledTaskHeaders(),
                            options = AI_OPTIONS,
                            deserializer = KmpBusinessResponse.serializer(DeleteScheduledTaskSessionsDataDto.serializer())
                        )
                    }
                }
            val body = result.data
            val acceptedCode = if (definition.source == TaskDefinitionSource.Cloud) 0L else 200L
            // Success needs HTTP 200, no transport error, a body and the source's accepted code: 0
            // for cloud, 200 for local.
            if (result.statusCode != 200 || result.error != null || body == null || !body.isSuccess(setOf(acceptedCode))) {
                val path = when (definition.source) {
                    TaskDefinitionSource.Cloud -> "/api/remote/v1/scheduled_tasks/${definition.taskId}/sessions"
                    TaskDefinitionSource.Local -> "/api/solo_hub/v1/scheduled_tasks/sessions"
                }
                result.logBusinessFailure("KMP.TaskDomain", "delete_sessions", path, setOf(acceptedCode), fields = mapOf("task_id" to definition.taskId))
                // A code of -999 is reported as no code.
                return TaskAutomationSessionsDeleteResult.Failure(
                    body?.code?.takeIf { it != -999L }
                )
            }
            TaskAutomationSessionsDeleteResult.Success(body.data?.deletedSessionIds.orEmpty())
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            logLocalFailure(
                operation = "delete_sessions",
                error = error,
                fields = mapOf("task_id" to definition.taskId)
            )
            TaskAutomationSessionsDeleteResult.Failure()
        }
    }

    // Read at call time, so changes to language or timezone apply from the next request; the
    // language is reduced by normalizedLanguage.
    private fun scheduledTaskHeaders(): Map<String, String> {
        return mapOf(
            "X-Trae-Client-Type" to "mobile",
            "X-Preferenced-Language" to normalizedLanguage(languageProvider()),
            "X-Trae-User-Timezone" to timezoneProvider()
        )
    }

    // Logs an error raised on the client side; caller fields are added after the defaults, so they
    // override a default key with the same name.
    private fun logLocalFailure(
        operation: String,
        error: Throwable,
        fields: Map<String, Any?> = emptyMap()
    ) {
        KmpALog.error(
            tag = "KMP.TaskDomain",
            operation = operation,
            fields = linkedMapOf<String, Any?>(
                "stage" to "local",
                "logid" to "unavailable",
                "error_type" to (error::class.simpleName ?: "Throwable"),
                "error_message" to error.message.orEmpty()
            ).apply { putAll(fields) }
        )
    }

    // Caller fields are added after stage, reason and logid, so they override a default key with
    // the same name.
    private fun logOpenFailure(operation: String, stage: String, reason: String, fields: Map<String, Any?>) {
        KmpALog.error(OPEN_LOG_MODULE, operation, linkedMapOf<String, Any?>(
            "stage" to stage,
            "reason" to reason,
            "logid" to "unavailable"
        ).also { it.putAll(fields) })
    }

    // Resolves the conversation's product from the CLI map; the default reads the catalog
    // currently in state.
    private fun normalizeConversation(
        conversation: TaskConversation,
        clis: Map<String, TaskCli> = mutableState.value.clis
    ): TaskConversation = TaskProjectRules.withResolvedProduct(conversation, clis)

    // Applies a CLI catalog for the active account only if its revision is higher, then
    // re-resolves every conversation's product against it.
    private fun applyCliCatalog(snapshot: TaskCliCatalogSnapshot) {
        if (snapshot.account != activeAccount || snapshot.revision <= mutableState.value.cliCatalogRevision) return
        // A non-authoritative catalog never replaces an authoritative one.
        if (
            mutableState.value.cliCatalogStatus == TaskCliCatalogStatus.Authoritative &&
            snapshot.status != TaskCliCatalogStatus.Authoritative
        ) return
        // The catalog is keyed by CLI id, the form used by TaskProjectRules and
        // isSearchItemVisible.
        val clis = snapshot.clis.associateBy { it.id }
        val conversations = mutableState.value.canonicalConversations.mapValues { (_, conversation) ->
            normalizeConversation(conversation, clis)
        }
        val updated = mutableState.value.copy(
            canonicalConversations = conversations,
            conversations = conversations.filterValues { it.hiddenStatus.isNullOrBlank() },
            clis = clis,
            cliCatalogStatus = mutableState.value.cliCatalogStatus.advance(snapshot.status),
            cliCatalogRevision = snapshot.revision
        )
        // Queued with the re-resolved conversations before the state is published; both happen in
        // the same reducer step.
        persistConversations(conversations)
        mutableState.value = updated
    }

    // Items without a CLI id are always shown; others are hidden only when an authoritative
    // catalog does not list their CLI.
    private fun isSearchItemVisible(item: TaskSearchItem): Boolean {
        val cliId = item.cliId?.takeIf { it.isNotBlank() } ?: return true
        val current = mutableState.value
        return current.cliCatalogStatus != TaskCliCatalogStatus.Authoritative || cliId in current.clis
    }

    // Matches on the prefix, ignoring case. Example: zh-TW becomes zh-cn, ja-JP becomes ja, and fr
    // or an empty string becomes en.
    private fun normalizedLanguage(raw: String): String = when {
        raw.lowercase().startsWith("zh") -> "zh-cn"
        raw.lowercase().startsWith("ja") -> "ja"
        else -> "en"
    }

    // A null items list marks a failed load, and httpFailureStatus then optionally carries a
    // non-200 HTTP status.
    private data class ConversationFetchResult(
        val items: List<TaskConversation>?,
        val httpFailureStatus: Int? = null
    )

    // The three server-side conversation changes; each carries the conversation id that
    // pendingConversationMutations is keyed by.
    private sealed interface ConversationMutation {
        val id: String

        data class Rename(override val id: String, val title: String) : ConversationMutation

        data class SetPinned(
            override val id: String,
            val pinned: Boolean
        ) : ConversationMutation

        data class Delete(override val id: String) : ConversationMutation
    }

    // result says whether the change succeeded; patch or conversation, when present, carries what
    // to apply to state.
    private data class ConversationMutationResponse(
        val result: TaskConversationMutationResult,
        val conversation: TaskConversation? = null,
        val patch: ConversationPatch? = null
    )

    // Found carries the definition; Missing means the request succeeded but returned no usable
    // task.
    private sealed interface LocalDefinitionResponse {
        data class Found(val definition: TaskDefinition) : LocalDefinitionResponse

        data object Missing : LocalDefinitionResponse
    }

    // Runs in a launched job: calls the pin endpoint for the task's source and always sends a
    // completion carrying the stamps the request was reserved with.
    private suspend fun requestAutomationPin(
        definition: TaskDefinition,
        event: Event.AutomationPinRequested,
        operationVersion: Long,
        operationGeneration: Long,
    ) {
        val updated =
            when (definition.source) {
                TaskDefinitionSource.Cloud -> mutateCloudDefinition(definition, event.pinned)
                TaskDefinitionSource.Local -> mutateLocalDefinition(definition, event.pinned)
            }
        events.send(
            Event.AutomationPinCompleted(
                identity = event.identity,
                operationVersion = operationVersion,
                generation = operationGeneration,
                definition = updated,
                result = event.result,
                source = definition.source,
            )
        )
    }

    /** A request the server refused as unauthorized ends the account's task session. */
    private fun disposeAfterUnauthorized(error: TaskDomainUnauthorizedException) {
        // Logs the status of the refused request, then queues a logout, which runs after any
        // events already queued.
        KmpALog.error(TAG, "unauthorized", mapOf("status" to error.status))
        events.trySend(Event.Logout)
    }

    /** Fetches one definition for the detail cache: cloud directly, local through its response. */
    private val detailDefinitionFetcher: suspend (TaskDefinitionSource, String, String?) -> TaskDefinitionPreflightResult =
        { source, taskId, cliId ->
            when (source) {
                TaskDefinitionSource.Cloud -> fetchCloudDefinition(taskId)
                // preflightDefinition already rejects a Local request with a null or blank cliId,
                // so a cliId is present here.
                TaskDefinitionSource.Local ->
                    fetchLocalDefinition(
                        cliId = requireNotNull(cliId),
                        taskId = taskId,
                    ).toPreflightResult()
            }
        }

    // Maps a local lookup to a preflight result: failure to Failed, a found task to Found and a
    // missing one to Deleted.
    private fun LocalDefinitionResponse?.toPreflightResult(): TaskDefinitionPreflightResult =
        when (this) {
            null -> TaskDefinitionPreflightResult.Failed
            is LocalDefinitionResponse.Found -> TaskDefinitionPreflightResult.Found(definition)
            LocalDefinitionResponse.Missing -> TaskDefinitionPreflightResult.Deleted
        }

    // Reloads one definition source and reports it with the source_refresh type, so it updates the
    // list without touching the full-refresh accounting.
    private suspend fun loadDefinitionSource(
        source: TaskDefinitionSource,
        currentGeneration: Long,
        requestVersion: Long,
    ) {
        val (resolvedSource, result) =
            when (source) {
                TaskDefinitionSource.Cloud -> Source.Cloud to fetchCloudDefinitions()
                TaskDefinitionSource.Local -> Source.Local to fetchLocalDefinitions()
            }
        events.send(
            Event.SourceLoaded(
                generation = currentGeneration,
                source = resolvedSource,
                items = result,
                requestVersion = requestVersion,
                requestType = "source_refresh",
            )
        )
    }

    // Every message the reducer handles. Requests carry a CompletableDeferred reply, and
    // completions carry the stamps they were started with.
    private sealed interface Event {
        data class Activate(
            val account: TaskAccountKey,
            val refresh: Boolean,
            val migratedViewMode: TaskViewMode?
        ) : Event

        data class AutomationDeleted(val taskId: String) : Event
        data class ConversationChanged(val conversation: TaskConversation) : Event
        data class ConversationDeleted(val id: String) : Event
        data class ConversationLatestTaskChanged(val id: String, val taskId: String) : Event
        data class CloudPageRequested(val append: Boolean, val result: CompletableDeferred<Boolean>) : Event
        data class CliCatalogChanged(val snapshot: TaskCliCatalogSnapshot) : Event
        data class AutomationPinRequested(
            val identity: String,
            val pinned: Boolean,
            val result: CompletableDeferred<Boolean>
        ) : Event
        data class AutomationPinCompleted(
            val identity: String,
            val operationVersion: Long,
            val generation: Long,
            val definition: TaskDefinition?,
            val result: CompletableDeferred<Boolean>,
            val source: TaskDefinitionSource
        ) : Event
        data class AutomationSessionsDeleteRequested(
            val identity: String,
            val result: CompletableDeferred<TaskAutomationSessionsDeleteResult>
        ) : Event
        data class AutomationSessionsDeleteCompleted(
            val identity: String,
            val definition: TaskDefinition,
            val operationVersion: Long,
            val generation: Long,
            val response: TaskAutomationSessionsDeleteResult,
            val result: CompletableDeferred<TaskAutomationSessionsDeleteResult>
        ) : Event
        data class HiddenChanged(
            val execution: HiddenExecution,
        ) : Event

        data class ConversationPrepared(
            val conversation: TaskConversation,
            val activationRevision: Long,
            val result: CompletableDeferred<TaskConversation?>,
        ) : Event

        data class ConversationPatched(
            val patch: ConversationPatch,
            val allowCreate: Boolean,
        ) : Event

        data class ConversationMutationRequested(
            val mutation: ConversationMutation,
            val result: CompletableDeferred<TaskConversationMutationResult>,
        ) : Event

        data class ConversationMutationCompleted(
            val mutation: ConversationMutation,
            val operationVersion: Long,
            val generation: Long,
            val response: ConversationMutationResponse?,
            val result: CompletableDeferred<TaskConversationMutationResult>,
        ) : Event

        data class DetailDefinitionRequested(
            val source: TaskDefinitionSource,
            val taskId: String,
            val cliId: String?,
            val result: CompletableDeferred<TaskDefinitionPreflightResult>,
        ) : Event

        data class DetailDefinitionCompleted(
            val source: TaskDefinitionSource,
            val taskId: String,
            val cliId: String?,
            val generation: Long,
            val requestVersion: Long,
            val response: TaskDefinitionPreflightResult,
            val result: CompletableDeferred<TaskDefinitionPreflightResult>,
        ) : Event

        data class LocalDefinitionCompleted(
            val cliId: String,
            val taskId: String,
            val generation: Long,
            val response: LocalDefinitionResponse?,
            val result: CompletableDeferred<TaskLocalDefinitionRefreshResult>,
        ) : Event
        data class SnapshotLoaded(
            val revision: Long,
            val generation: Long,
            val account: TaskAccountKey,
            val refresh: Boolean,
            val snapshot: TaskDomainSnapshotStore.Snapshot,
            val migratedViewMode: TaskViewMode?,
        ) : Event

        /**
         * items holds the raw fetch result, a conversation list or a SuccessfulRequest, and
         * applySourceResult casts it by source. requestType decides whether the result counts
         * toward a full refresh.
         */
        data class SourceLoaded(
            val generation: Long,
            val source: Source,
            val items: Any?,
            val requestVersion: Long,
            val requestType: String = "full_refresh",
            val silent: Boolean = false,
            val append: Boolean = false,
            val completion: CompletableDeferred<Boolean>? = null,
            val httpFailureStatus: Int? = null,
        ) : Event

        data object Refresh : Event
        data class RefreshAndAwaitCompletion(val completion: CompletableDeferred<Unit>) : Event
        data class ManualConversationSnapshot(val items: List<TaskConversation>) : Event
        data object Logout : Event

        data class PreferencesChanged(
            val preferences: TaskPreferences,
        ) : Event

        data class ScheduledTaskChanged(
            val definition: TaskDefinition,
        ) : Event

        data class ScheduledTaskDeleted(
            val source: TaskDefinitionSource,
            val taskId: String,
        ) : Event

        data class LocalDefinitionRequested(
            val cliId: String,
            val taskId: String,
            val result: CompletableDeferred<TaskLocalDefinitionRefreshResult>,
        ) : Event
    }

    // The three sources fetched by a full refresh; refreshAll seeds each generation's pending set
    // with all of them.
    private enum class Source { Conversation, Cloud, Local }

    private companion object {
        const val AUTOMATION_EXECUTION_PAGE_SIZE = 20
        const val TAG = "KMP.TaskDomain"
        const val OPEN_LOG_MODULE = "KMP.TaskDomain"
        const val CLOUD_PATH = "/api/remote/v1/scheduled_tasks"
        const val CONVERSATION_CREATE = 4
        const val CONVERSATION_PATH = "/api/solo_hub/v1/conversations"
        const val CONVERSATION_UPDATE = 5
        const val FULL_DETAIL_PATH = "/api/solo_hub/v1/conversations/full_detail"
        const val LOCAL_PATH = "/api/solo_hub/v1/scheduled_tasks"
        const val LOG_TAG = "KMP.TaskDomain"
        const val SCHEDULED_TASK_CREATE = 10
        const val SCHEDULED_TASK_DELETE = 12
        const val SCHEDULED_TASK_HIDDEN_STATUS = "scheduled_task"
        /**
         * Together with HTTP 404, fetchCloudDefinition treats this business code as a deleted
         * task.
         */
        const val SCHEDULED_TASK_NOT_FOUND_CODE = 992800L
        const val SCHEDULED_TASK_UPDATE = 11
        const val SEARCH_PATH = "/api/solo_hub/v1/conversations/search"
        const val STREAM_EVENT = 3

        /**
         * A full refresh loads only the first page, of up to 300 conversations, with pinned ones
         * first and newest updates next.
         */
        val CONVERSATION_QUERIES = mapOf(
            "page_size" to "300",
            "page_index" to "0",
            "order_by" to "updated_at",
            "sort" to "desc",
            "pinned_top" to "true",
            "has_no_parent_conversation" to "1",
            "has_tasks" to "1",
            "hidden_status" to "",
        )
        val AI_OPTIONS = KmpHttpRequestOptions(
            operationName = "task_domain",
            auth = KmpRequestAuth.CloudIdeJwtAuthorization,
            hostType = KmpHostType.Ai,
        )
        val REMOTE_OPTIONS = KmpHttpRequestOptions(
            operationName = "task_domain_remote",
            auth = KmpRequestAuth.CloudIdeJwtAuthorization,
            hostType = KmpHostType.Remote,
        )
        /**
         * Unknown keys in responses are ignored, and null properties are left out of request
         * bodies instead of being sent as null.
         */
        val json = Json {
            ignoreUnknownKeys = true
            explicitNulls = false
        }
    }
}
