package com.bytedance.trae.kmp.home.tasks

import com.bytedance.trae.kmp.network.KmpHostType
import com.bytedance.trae.kmp.network.KmpHttpClient
import com.bytedance.trae.kmp.network.KmpHttpRequestOptions
import com.bytedance.trae.kmp.network.KmpRequestAuth
import com.bytedance.trae.kmp.repository.repositoryScope
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.serialization.json.Json

/**
 * Every public method only enqueues an event, so callers never touch the mutable fields below
 * directly and, apart from refreshAndAwaitCompletion, return at once.
 */
internal class DefaultTaskDomainRepository(
    private val httpClient: KmpHttpClient,
    private val snapshotStore: TaskDomainSnapshotStore,
    ownerScope: CoroutineScope,
    private val languageProvider: () -> String,
    private val timezoneProvider: () -> String,
    private val nowMillis: () -> Long = { Clock.System.now().toEpochMilliseconds() },
    repositoryDispatcher: CoroutineDispatcher = Dispatchers.Default,
    snapshotDispatcher: CoroutineDispatcher = repositoryDispatcher,
) : TaskDomainRepository {
    private val scope = repositoryScope(ownerScope, repositoryDispatcher)
    // A separate scope lets snapshot effects run on their own dispatcher without holding up event
    // reduction. By default both share one dispatcher.
    private val snapshotScope = repositoryScope(ownerScope, snapshotDispatcher)
    // Unlimited capacity means trySend never fails for lack of room, only once the channel is
    // closed, so events are not dropped under a burst.
    private val events = Channel<Event>(Channel.UNLIMITED)
    private val snapshotEffects = Channel<suspend () -> Unit>(Channel.UNLIMITED)
    private val mutableState = MutableStateFlow(TaskDomainState())
    override val state: StateFlow<TaskDomainState> = mutableState.asStateFlow()

    private var generation = 0L
    private var accountSessionId = 0L
    private var activeAccount: TaskAccountKey? = null
    private var activationRevision = 0L
    private var cloudRequestInFlight = false
    private var nextMutationOperationId = 0L
    private var nextOperationVersion = 0L
    private var refreshRequestedBeforeInitialization = false
    private val sourceJobs = mutableListOf<Job>()
    private val pendingMutations = mutableMapOf<String, Long>()
    private val successfulMutationVersions = mutableMapOf<String, Long>()
    private val successfulDeleteVersions = mutableMapOf<String, Long>()
    private val newerScheduledTaskDefinitions = mutableMapOf<String, Pair<Long, TaskDefinition>>()
    private val newerScheduledTaskDeletes = mutableMapOf<String, Long>()
    private val newerDetailDefinitions = mutableMapOf<String, Pair<Long, TaskDefinition>>()
    private val newerDetailDeletes = mutableMapOf<String, Long>()
    private val pendingDetailDefinitionCounts = mutableMapOf<String, Int>()
    private val newerConversations = mutableMapOf<String, Pair<Long, TaskConversation>>()
    private val newerConversationDeletes = mutableMapOf<String, Long>()
    private val pendingConversationMutations = mutableMapOf<String, Long>()
    private val refreshWaiters = mutableMapOf<Long, MutableList<CompletableDeferred<Unit>>>()
    private val pendingFullRefreshSources = mutableMapOf<Long, MutableSet<Source>>()

    init {
        // Events are reduced one at a time; snapshot effects run in order on their own scope.
        scope.launch {
            for (event in events) reduce(event)
        }
        snapshotScope.launch {
            for (effect in snapshotEffects) effect()
        }
    }

    override fun activate(
        account: TaskAccountKey,
        refresh: Boolean,
        migratedViewMode: TaskViewMode?,
    ) {
        events.trySend(Event.Activate(account, refresh, migratedViewMode))
    }

    override fun refresh() {
        events.trySend(Event.Refresh)
    }

    override suspend fun refreshAndAwaitCompletion() {
        val completion = CompletableDeferred<Unit>()
        // The caller waits until the reducer completes or fails this deferred. If that never
        // happens, the call does not return.
        events.send(Event.RefreshAndAwaitCompletion(completion))
        completion.await()
    }

    override fun logout() {
        events.trySend(Event.Logout)
    }

    override fun updateCliCatalog(snapshot: TaskCliCatalogSnapshot) {
        events.trySend(Event.CliCatalogChanged(snapshot))
    }

    override fun updatePreferences(preferences: TaskPreferences) {
        events.trySend(Event.PreferencesChanged(preferences))
    }

    override fun reconcileConversation(conversation: TaskConversation) {
        events.trySend(Event.ConversationChanged(conversation))
    }

    // Unknown proto values are ignored, and a payload that parses to null is dropped without any
    // event.
    override fun applyConversationPush(proto: Int, payload: String) {
        when (proto) {
            STREAM_EVENT -> StreamEventPatch.parse(payload)?.let { patch ->
                events.trySend(Event.ConversationLatestTaskChanged(
                    conversationId = patch.conversationId,
                    taskId = patch.taskId,
                ))
            }

            CONVERSATION_CREATE, CONVERSATION_UPDATE -> ConversationPatch.parse(payload)?.let {
                // The create flag is true only for CONVERSATION_CREATE, so an update push never
                // counts as a creation.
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

    private enum class Source { Conversation, Cloud, Local }

    private companion object {
        const val AUTOMATION_EXECUTION_PAGE_SIZE = 20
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
        const val SCHEDULED_TASK_NOT_FOUND_CODE = 992800L
        const val SCHEDULED_TASK_UPDATE = 11
        const val SEARCH_PATH = "/api/solo_hub/v1/conversations/search"
        const val STREAM_EVENT = 3

        /**
         * Only the first page is requested: up to 300 conversations, newest update first, pinned
         * ones on top.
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
        /**
         * The AI host and the remote host both use the same JWT auth but carry different option
         * tags.
         */
        val AI_OPTIONS = KmpHttpRequestOptions(
            "task_domain",
            true,
            auth = KmpRequestAuth.CloudIdeJwtAuthorization,
            hostType = KmpHostType.Ai,
        )
        val REMOTE_OPTIONS = KmpHttpRequestOptions(
            "task_domain_remote",
            auth = KmpRequestAuth.CloudIdeJwtAuthorization,
            hostType = KmpHostType.Remote,
        )
        /**
         * Unknown keys are skipped so that extra server fields do not make decoding fail.
         */
        val json = Json { ignoreUnknownKeys = true }
    }
}
