package com.bytedance.trae.kmp.home.tasks

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class DefaultTaskDomainRepository(
    internal val snapshotStore: TaskDomainSnapshotStore,
    private val scope: CoroutineScope,
) : TaskDomainRepository {
    private var activeAccount: TaskAccountKey? = null
    private var cloudRequestInFlight = false
    private var generation = 0L
    private var nextOperationVersion = 0L
    private var refreshRequestedBeforeInitialization = false
    private val mutableState = MutableStateFlow(TaskDomainState())
    private val pendingMutations: MutableMap<String, Long> = mutableMapOf()
    private val successfulDeleteVersions: MutableMap<String, Long> = mutableMapOf()

    // Conversations pushed with a version newer than an in-flight snapshot request.
    private val newerConversations: MutableMap<String, Pair<Long, TaskConversation>> = mutableMapOf()
    /**
     * Deletes pushed with a version newer than an in-flight snapshot request, keyed by
     * conversation id.
     */
    private val newerConversationDeletes: MutableMap<String, Long> = mutableMapOf()
    /**
     * Keyed by generation, and resolved by completeRefreshWaiters.
     */
    private val refreshWaiters: MutableMap<Long, MutableList<CompletableDeferred<Unit>>> = mutableMapOf()
    private val pendingFullRefreshSources: MutableMap<Long, MutableSet<Source>> = mutableMapOf()

    private fun joinOrStartRefresh(completion: CompletableDeferred<Unit>) {
        // With no account there is nothing to refresh, so the caller is released at once.
        if (activeAccount == null) {
            completion.complete(Unit)
            return
        }
        // Before initialization the waiter is parked under the current generation. The refresh is
        // only flagged here, to be started later.
        if (!mutableState.value.repositoryInitialized) {
            val currentGeneration = generation
            refreshWaiters.getOrPut(currentGeneration) { mutableListOf() }.add(completion)
            refreshRequestedBeforeInitialization = true
            return
        }
        val currentGeneration = beginAuthoritativeRefresh()
        refreshWaiters.getOrPut(currentGeneration) { mutableListOf() }.add(completion)
        refreshAll(currentGeneration)
    }

    private fun requestRefresh() {
        if (activeAccount == null) return
        if (!mutableState.value.repositoryInitialized) {
            refreshRequestedBeforeInitialization = true
            return
        }
        // Unlike joinOrStartRefresh, this does not start a second refresh while any source is
        // still Loading.
        if (isRefreshInFlight()) return
        val currentGeneration = beginAuthoritativeRefresh()
        refreshAll(currentGeneration)
    }

    private fun isRefreshInFlight(): Boolean {
        val current = mutableState.value
        return current.conversationResolution == TaskSourceResolution.Loading ||
            current.cloudResolution == TaskSourceResolution.Loading ||
            current.localResolution == TaskSourceResolution.Loading
    }

    private fun applySourceResult(event: Event.SourceLoaded) {
        // A result tagged with an older generation belongs to a superseded refresh. It only clears
        // its slot in pendingFullRefreshSources so dead generations do not pile up, and it never
        // changes state or wakes waiters.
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
        // Results that arrive after the account has been cleared are dropped the same way, and
        // their completion gets false.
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
                val conversations = (event.items as? List<*>)?.filterIsInstance<TaskConversation>()
                if (conversations == null) {
                    mutableState.value =
                        current.copy(
                            conversationResolution = TaskSourceResolution.Error,
                            conversationHttpFailureStatus = event.httpFailureStatus,
                        )
                } else {
                    val (remote, hiddenRemote) = partitionConversationSnapshot(conversations)
                    val preserved =
                        newerConversations.toList().mapNotNull { (id, versioned) ->
                            when {
                                // The snapshot already carries exactly the pushed conversation, so
                                // the override is no longer needed.
                                remote[id] == versioned.second -> {
                                    newerConversations.remove(id)
                                    null
                                }
                                // Strictly greater: a push with the same version as the request
                                // counts as covered by the snapshot. For example, a push at 7
                                // survives a snapshot requested at 5 but is dropped for one
                                // requested at 7.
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
                    // Deletes that are not newer than the request are forgotten, and the snapshot
                    // decides for those ids.
                    newerConversationDeletes.keys.removeAll { id -> id !in preservedDeletedIds }
                    // Removal applies to the snapshot before newer pushes are added, so an id that
                    // is both pushed and deleted after the request stays present.
                    val merged = (remote - preservedDeletedIds) + preserved
                    mutableState.value =
                        current.copy(
                            taskConversations = merged,
                            homeTaskConversations =
                                merged.filterValues { it.hiddenStatus.isNullOrBlank() },
                            hiddenExecutions = hiddenRemote,
                            hiddenExecutionsByChatSessionId =
                                hiddenRemote.values.associateBy { it.chatSessionId },
                            conversationResolution = TaskSourceResolution.Success,
                            conversationHttpFailureStatus = null,
                        )
                    persistConversations(merged)
                    persistHiddenExecutions(hiddenRemote)
                }
            }
            Source.Cloud -> {
                // This is cleared before the page is parsed, so a failed request also frees the
                // flag.
                cloudRequestInFlight = false
                val result = event.items as? SuccessfulRequest<*>
                val page = result?.value as? CloudDefinitionPage
                if (page == null) {
                    // A silent failure leaves the visible state untouched.
                    if (!event.silent) {
                        mutableState.value =
                            current.copy(
                                cloudResolution = TaskSourceResolution.Error,
                                isLoadingMoreCloudTasks = false,
                                hasCloudHttpFailure = event.append,
                            )
                    }
                } else {
                    val accepted =
                        page.definitions.filter { definition ->
                            val tombstone = current.deletedAutomationTaskIds.contains(definition.taskId)
                            // A delete confirmed at a version newer than the request means this
                            // page predates it, so the definition is filtered out. An id with no
                            // delete falls back to Long.MIN_VALUE and is always allowed.
                            val mutationAllowed =
                                (successfulDeleteVersions[definition.identity] ?: Long.MIN_VALUE) <= event.requestVersion
                            !tombstone && mutationAllowed
                        }.map { definition -> retainNewerMutation(definition, event.requestVersion, current, event.silent) }
                    val cloudById = accepted.associateBy { it.taskId }.toMutableMap()
                    retainNewerScheduledTaskPushes(TaskDefinitionSource.Cloud, event.requestVersion, cloudById) { it.taskId }
                    // When appending, page entries replace existing ones with the same taskId.
                    // Otherwise the page replaces the whole map.
                    val merged = if (event.append) current.cloudDefinitions + cloudById else cloudById
                    mutableState.value =
                        current.copy(
                            cloudDefinitions = merged,
                            nextCloudPageToken = page.nextPageToken,
                            hasMoreCloudTaskPages = true,
                            networkAuthoritativeDefinitionSources = current.networkAuthoritativeDefinitionSources + TaskDefinitionSource.Cloud,
                            cloudResolution = TaskSourceResolution.Success,
                            isLoadingMoreCloudTasks = false,
                            hasCloudHttpFailure = false,
                        )
                    logDefinitionRefreshSuccess(event, result, page.definitions, merged.values)
                    val account = activeAccount
                    if (account != null) {
                        persist { snapshotStore.writeCloudDefinitions(account, merged.values.toList()) }
                    }
                }
                // The completion is true only when a page was parsed.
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
        // Only full_refresh results count toward a generation's pending set. Waiters are woken
        // once every source in that set has reported.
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

    private fun completeRefreshWaiters(generation: Long? = null) {
        // A null generation wakes the waiters of every generation.
        val keys = generation?.let { listOf(it) } ?: refreshWaiters.keys.toList()
        keys.forEach { key -> refreshWaiters.remove(key)?.forEach { it.complete(Unit) } }
    }

    private fun requestAutomationPin(event: Event.AutomationPinRequested) {
        // Only one mutation per identity may run at a time. A second request gets false and is not
        // queued.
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
        // The version and generation are captured now, so the launched work is tied to the state
        // at request time.
        val version = ++nextOperationVersion
        val currentGeneration = generation
        // The pending mark is set synchronously before launch, so a duplicate request arriving
        // before the coroutine starts is already rejected.
        pendingMutations[event.identity] = version
        scope.launch {
            runAutomationPin(
                definition = definition,
                pinned = event.pinned,
                handle = event.result,
                version = version,
                generation = currentGeneration,
            )
        }
    }

    enum class Source {
        Conversation,
        Cloud,
        Local,
    }
}
