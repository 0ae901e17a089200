package com.bytedance.trae.kmp.home.tasks

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class DefaultTaskDomainRepository(
    private val scope: CoroutineScope,
    val snapshotStore: TaskDomainSnapshotStore,
) : TaskDomainRepository {
    private val mutableState = MutableStateFlow(TaskDomainState())
    /**
     * Unlimited capacity, so send never waits for room.
     */
    private val events = Channel<Event>(Channel.UNLIMITED)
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
    /**
     * generation also changes on authoritative refresh; activationRevision only changes on
     * activate and logout.
     */
    private var generation = 0L
    private var activationRevision = 0L
    private var accountSessionId = 0L
    private var activeAccount: TaskAccountKey? = null
    private var nextOperationVersion = 0L
    private var refreshRequestedBeforeInitialization = false
    private var cloudRequestInFlight = false

    private enum class Source { Conversation, Cloud, Local }

    private fun activateNow(
        account: TaskAccountKey,
        refresh: Boolean,
        migratedViewMode: TaskViewMode?,
    ) {
        val current = mutableState.value
        // Re-activating the same account before its snapshot has been applied starts the load
        // again rather than returning.
        if (activeAccount == account && current.repositoryInitialized) return

        // Only set when switching away from a different account.
        val previousAccount = activeAccount?.takeIf { it != account }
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
        activeAccount = account
        accountSessionId += 1
        generation += 1
        val currentGeneration = generation
        activationRevision += 1
        val revision = activationRevision

        // Reset before the snapshot is read, so repositoryInitialized stays false until
        // applySnapshot runs.
        mutableState.value = TaskDomainState()
        enqueueSnapshotEffect {
            // Clearing the previous account's snapshot runs in the same effect as the read, so it
            // always comes first.
            previousAccount?.let { snapshotStore.clear(it) }
            val snapshot = snapshotStore.read(account)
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
        // The account is captured before activeAccount is nulled below.
        activeAccount?.let { account -> persist { snapshotStore.clear(account) } }
        activeAccount = null
        accountSessionId += 1
        generation += 1
        activationRevision += 1
        // A logged-out repository counts as initialized with empty content.
        mutableState.value = TaskDomainState(repositoryInitialized = true)
    }

    private fun applySnapshot(event: Event.SnapshotLoaded) {
        // A snapshot applies only if no activation, logout or authoritative refresh happened after
        // it was requested; each of those bumps a counter it is checked against.
        if (
            event.revision != activationRevision ||
            event.generation != generation ||
            event.account != activeAccount
        ) {
            return
        }
        val hiddenExecutions = event.snapshot.hiddenExecutions
        val preferences = if (event.snapshot.hasPreferences) {
            event.snapshot.preferences
        } else {
            TaskPreferences(event.migratedViewMode ?: TaskViewMode.Task)
        }
        val currentState = mutableState.value
        val hiddenExecutionByConversationId = hiddenExecutions.associateBy(HiddenExecution::id)
        // Values already on the conversation win; the hidden execution only fills missing
        // scheduledTaskId or cliId, and the marker is always set.
        val resolvedConversations = event.snapshot.conversations.map { conversation ->
            hiddenExecutionByConversationId[conversation.id]
                ?.let { hiddenExecution ->
                    conversation.copy(
                        scheduledTaskId = conversation.scheduledTaskId
                            ?: hiddenExecution.scheduledTaskId,
                        cliId = conversation.cliId ?: hiddenExecution.cliId,
                        executionMarker = "scheduled_task",
                    )
                }
                ?: conversation
        }
            .map { conversation ->
                TaskProjectRules.withResolvedProduct(conversation, currentState.clis)
            }
            .associateBy(TaskConversation::id)
        // Hidden conversations stay in conversationsById and are removed only from the visible
        // map.
        val hiddenConversationIds = hiddenExecutions.map(HiddenExecution::id).toSet()

        // Local definitions are keyed "cliId:taskId", e.g. cliId "a" and taskId "t1" give "a:t1".
        // The CLI catalog fields carry over from the current state.
        mutableState.value = TaskDomainState(
            conversationsById = resolvedConversations,
            visibleConversationsById = resolvedConversations.minus(hiddenConversationIds),
            scheduledTasksById = event.snapshot.cloudDefinitions.associateBy(TaskDefinition::taskId),
            localDefinitionsByKey = event.snapshot.localDefinitions.associateBy { definition ->
                "${definition.cliId}:${definition.taskId}"
            },
            detailDefinitionsByIdentity = event.snapshot.detailDefinitions.associateBy(
                TaskDefinition::identity,
            ),
            hiddenExecutionsById = hiddenExecutionByConversationId,
            hiddenExecutionsByChatSessionId = hiddenExecutions.associateBy(
                HiddenExecution::chatSessionId,
            ),
            hiddenConversationIds = hiddenConversationIds,
            clis = currentState.clis,
            cliCatalogStatus = currentState.cliCatalogStatus,
            cliCatalogRevision = currentState.cliCatalogRevision,
            preferences = preferences,
            repositoryInitialized = true,
            cloudLoaded = event.snapshot.cloudDefinitions.isNotEmpty(),
        )
        // Only writes when the snapshot had no preferences, so a migrated view mode is stored
        // once.
        if (!event.snapshot.hasPreferences && event.migratedViewMode != null) {
            persist { snapshotStore.writePreferences(event.account, preferences) }
        }
        // A refresh also runs if one was asked for before initialization or if waiters are
        // registered for this generation.
        val requestedRefresh = event.refresh ||
            refreshRequestedBeforeInitialization ||
            refreshWaiters[generation].orEmpty().isNotEmpty()
        if (requestedRefresh) {
            refreshRequestedBeforeInitialization = false
            refreshAll(generation)
        }
    }

    private fun refreshAll(currentGeneration: Long) {
        // Read, not incremented, so all three source results carry the same version.
        val version = nextOperationVersion
        // Every source is marked pending for this generation.
        pendingFullRefreshSources[currentGeneration] = Source.entries.toMutableSet()
        mutableState.value = mutableState.value.copy(
            archiveResolution = TaskSourceResolution.Loading,
            archiveFailureStatus = null,
            hiddenExecutionResolution = TaskSourceResolution.Loading,
            localSourceResolution = TaskSourceResolution.Loading,
        )
        // Each source is fetched in its own job and tagged with the generation captured at call
        // time.
        sourceJobs += scope.launch {
            val result = fetchConversations()
            events.send(
                Event.SourceLoaded(
                    generation = currentGeneration,
                    source = Source.Conversation,
                    items = result.items,
                    version = version,
                    httpFailureStatus = result.httpFailureStatus,
                ),
            )
        }
        // Set before the cloud job is launched.
        cloudRequestInFlight = true
        sourceJobs += scope.launch {
            val items = fetchCloudDefinitions()
            events.send(
                Event.SourceLoaded(
                    generation = currentGeneration,
                    source = Source.Cloud,
                    items = items,
                    version = version,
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
                    version = version,
                ),
            )
        }
    }

    /**
     * Bumping the generation here also makes a snapshot requested before this call fail the check
     * in applySnapshot. Detail-definition and conversation-mutation tracking is kept.
     */
    private fun beginAuthoritativeRefresh(): Long {
        generation += 1
        pendingMutations.clear()
        successfulMutationVersions.clear()
        successfulDeleteVersions.clear()
        newerConversations.clear()
        newerConversationDeletes.clear()
        newerScheduledTaskDefinitions.clear()
        newerScheduledTaskDeletes.clear()
        mutableState.value = mutableState.value.copy(
            failedSources = emptySet(),
        )
        // Waiters of earlier generations move over to the new one.
        val staleWaiters = refreshWaiters.values.flatten()
        refreshWaiters.clear()
        return generation.also { newGeneration ->
            if (staleWaiters.isNotEmpty()) refreshWaiters[newGeneration] = staleWaiters.toMutableList()
        }
    }

}
