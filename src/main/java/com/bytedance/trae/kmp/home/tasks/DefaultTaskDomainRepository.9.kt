package com.bytedance.trae.kmp.home.tasks

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class DefaultTaskDomainRepository(
    private val snapshotStore: TaskDomainSnapshotStore = TaskDomainSnapshotStore(),
) : TaskDomainRepository {
    private enum class Source { Conversation, Cloud, Local }

    /**
     * SupervisorJob keeps one failing source job from cancelling the others, and Main.immediate
     * runs inline when already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val events = Channel<Event>(Channel.BUFFERED)
    private val mutableState = MutableStateFlow(TaskDomainState())
    private val sourceJobs = mutableListOf<Job>()

    private var activeAccount: TaskAccountKey? = null

    private var generation = 0L

    private var nextOperationVersion = 0L

    private var cloudRequestInFlight = false

    /**
     * Operation version of the pin mutation still awaiting completion, keyed by definition identity.
     */
    private val pendingMutations = mutableMapOf<String, Long>()

    private val successfulMutationVersions = mutableMapOf<String, Long>()

    private val newerScheduledTaskDefinitions = mutableMapOf<String, Pair<Long, TaskDefinition>>()

    private val newerScheduledTaskDeletes = mutableMapOf<String, Long>()

    private fun removeDefinitionCaches(
        source: TaskDefinitionSource,
        taskId: String,
        cliId: String?,
    ) {
        val previous = mutableState.value
        // A detail entry survives unless its source and taskId both match. For Local with a
        // non-null cliId only that CLI's entry goes; a null cliId removes the task for every CLI.
        val detailDefinitions = previous.detailDefinitions.filterValues { definition ->
            definition.source != source
                || definition.taskId != taskId
                || source == TaskDefinitionSource.Local && cliId != null && definition.cliId != cliId
        }
        // Cloud definitions are keyed by taskId alone.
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
        // Without an active account the change stays in memory only.
        val account = activeAccount ?: return
        persist { snapshotStore.writeDetailDefinitions(account, detailDefinitions.values.toList()) }
        if (source == TaskDefinitionSource.Cloud) {
            persist { snapshotStore.writeCloudDefinitions(account, cloudDefinitions.values.toList()) }
        } else {
            persist { snapshotStore.writeLocalDefinitions(account, localDefinitions.values.toList()) }
        }
    }

    private fun completeAutomationPin(event: Event.AutomationPinCompleted) {
        // Only a completion for the latest pending mutation of this identity clears the entry; an
        // older one leaves the newer mutation pending.
        val current = pendingMutations[event.identity] == event.operationVersion
        if (current) pendingMutations.remove(event.identity)
        // A completion from an earlier generation or for a superseded mutation reports false and
        // changes nothing.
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
        // Recorded so a refresh requested before this version cannot overwrite the pin state just
        // applied.
        successfulMutationVersions[event.identity] = event.operationVersion
        event.result.complete(true)
        refreshDefinitionSource(event.source, event.operationVersion)
    }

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
                // Local entries are keyed "cliId:taskId", so the same taskId from two CLIs stays
                // separate.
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

    private fun retainNewerScheduledTaskPushes(
        source: TaskDefinitionSource,
        requestVersion: Long,
        incoming: MutableMap<String, TaskDefinition>,
        outputKey: (TaskDefinition) -> String,
    ) {
        // Iterates a copy because entries are removed inside the loop.
        newerScheduledTaskDefinitions.entries.toList().forEach { (identity, staged) ->
            val (operationVersion, definition) = staged
            if (definition.source != source) return@forEach
            val key = outputKey(definition)
            when {
                // The fetch already holds the pushed value, so the staged push is no longer
                // needed.
                incoming[key] == definition -> newerScheduledTaskDefinitions.remove(identity)
                // A push newer than the request replaces the fetched value. A push at or before
                // the request is dropped because the fetch already covers it.
                operationVersion > requestVersion -> incoming[key] = definition
                else -> newerScheduledTaskDefinitions.remove(identity)
            }
        }
        // Delete keys for this source begin with its name, e.g. "Cloud:".
        val prefix = "${source.name}:"
        val deletedKeys = newerScheduledTaskDeletes.filter { (key, operationVersion) ->
            key.startsWith(prefix) && operationVersion > requestVersion
        }.keys
        // Deletes not newer than the request are cleared; newer ones stay until a later fetch
        // covers them.
        newerScheduledTaskDeletes.keys
            .filter { it.startsWith(prefix) && it !in deletedKeys }
            .forEach(newerScheduledTaskDeletes::remove)
        if (deletedKeys.isNotEmpty()) {
            incoming.entries.removeAll { (_, definition) -> definition.pushKey() in deletedKeys }
        }
    }

    private fun refreshDefinitionSource(source: TaskDefinitionSource, requestVersion: Long) {
        // Read before launch so the job carries the generation of the request, not of its start.
        val requestGeneration = generation
        sourceJobs += scope.launch {
            refreshSourceJob(source, requestGeneration, requestVersion)
        }
    }

    private suspend fun requestCloudDefinitions(append: Boolean): Boolean {
        // Routed through the events channel so it is handled in order with other events. The
        // caller suspends until this page's result is completed.
        val completion = CompletableDeferred<Boolean>()
        events.send(Event.CloudPageRequested(append, completion))
        return completion.await()
    }

    private fun requestCloudPage(event: Event.CloudPageRequested) {
            // The cursor, active account and generation are sampled when the event is handled.
            val account = activeAccount
            // Pagination continues from the stored cursor; a refresh starts with no token.
            val pageToken = if (event.append) mutableState.value.cloudNextPageToken else null
            // Only one cloud request runs at a time. A request made while one is in flight, or
            // with no account, completes false at once.
            if (account == null || cloudRequestInFlight) {
                event.result.complete(false)
                return
            }
            // An append with no next-page token completes false without fetching.
            if (event.append && pageToken.isNullOrBlank()) {
                event.result.complete(false)
                return
            }
            cloudRequestInFlight = true
            if (event.append) {
                mutableState.value = mutableState.value.copy(isLoadingMore = true, loadMoreFailed = false)
            } else {
                mutableState.value = mutableState.value.copy(cloudSourceResolution = TaskSourceResolution.Loading)
            }
            val requestGeneration = generation
            val requestOperationVersion = nextOperationVersion
            sourceJobs += scope.launch {
                    events.send(
                        Event.SourceLoaded(
                            generation = requestGeneration,
                            source = Source.Cloud,
                            result = fetchCloudDefinitions(pageToken = pageToken),
                            operationVersion = requestOperationVersion,
                            reason = if (event.append) "cloud_pagination" else "cloud_refresh",
                            isCloudPagination = event.append,
                            pageCompletion = event.result,
                        ),
                    )
            }
    }

    private fun retainNewerMutation(
        definition: TaskDefinition,
        requestVersion: Long,
        current: TaskDomainState,
        preserveMatchingVersion: Boolean,
    ): TaskDefinition {
        // With no recorded mutation, the fetched definition wins.
        val mutationVersion = successfulMutationVersions[definition.identity] ?: return definition
        val currentDefinition = when (definition.source) {
            TaskDefinitionSource.Cloud -> current.cloudDefinitions[definition.taskId]
            TaskDefinitionSource.Local -> current.localDefinitions["${definition.cliId}:${definition.taskId}"]
        } ?: return definition
        // The fetched copy already matches what is displayed, so the mutation has landed and its
        // record is dropped.
        if (hasSamePinSortingState(definition, currentDefinition)) {
            successfulMutationVersions.remove(definition.identity)
            return definition
        }
        // A mutation at or before the request is covered by the fetch. An equal version keeps the
        // displayed state only when preserveMatchingVersion is set; e.g. with mutation 5, request
        // 5 uses fetched data and request 4 keeps the displayed pin.
        if (mutationVersion <= requestVersion &&
            !(preserveMatchingVersion && mutationVersion == requestVersion)
        ) {
            successfulMutationVersions.remove(definition.identity)
            return definition
        }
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

    /**
     * updatedAt is compared only for unpinned definitions, so two pinned ones with equal pinnedAt
     * match whatever their updatedAt.
     */
    private fun hasSamePinSortingState(first: TaskDefinition, second: TaskDefinition): Boolean =
        first.isPinned == second.isPinned &&
            first.pinnedAt == second.pinnedAt &&
            (first.isPinned || first.updatedAt == second.updatedAt)

    private fun persistConversations(conversations: Map<String, TaskConversation>) {
        val account = activeAccount ?: return
        persist { snapshotStore.writeConversations(account, conversations.values.toList()) }
    }
}
