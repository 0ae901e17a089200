package com.bytedance.trae.kmp.home.tasks

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class DefaultTaskDomainRepository(
    internal val snapshotStore: TaskDomainSnapshotStore,
    private val scope: CoroutineScope,
    private val detailDefinitionFetcher: suspend (TaskDefinitionSource, String, String?) -> TaskDefinitionPreflightResult,
) : TaskDomainRepository {
    private val mutableState = MutableStateFlow(TaskDomainState())
    /**
     * The channel is unlimited, so send from launched fetches never waits on the consumer.
     */
    internal val events = Channel<Event>(Channel.UNLIMITED)
    private var activeAccount: TaskAccountKey? = null
    private var generation = 0L
    private var nextOperationVersion = 0L
    private val pendingMutations = mutableMapOf<String, Long>()
    private val newerDetailDefinitions = mutableMapOf<String, Pair<Long, TaskDefinition>>()
    private val newerDetailDeletes = mutableMapOf<String, Long>()
    /**
     * This counts in-flight detail fetches per push key, so overrides survive until every
     * overlapping fetch has completed.
     */
    private val pendingDetailDefinitionCounts = mutableMapOf<String, Int>()

    private fun requestAutomationSessionsDelete(event: Event.AutomationSessionsDeleteRequested) {
        // Only one session delete per identity may be in flight. A second request is rejected
        // rather than queued.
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
        // The version and generation are captured before launching. The completion handler uses
        // them to detect results that arrive after a newer operation or a generation change.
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

    private fun completeAutomationSessionsDelete(event: Event.AutomationSessionsDeleteCompleted) {
        // The pending marker is cleared only if it still holds this operation's version, so a
        // newer delete for the same identity keeps its marker.
        val matched = pendingMutations[event.identity] == event.operationVersion
        if (matched) pendingMutations.remove(event.identity)
        // A result from an older generation, or from a superseded operation, is reported as
        // Failure and never touches state.
        if (event.generation != generation || !matched) {
            event.result.complete(TaskAutomationSessionsDeleteResult.Failure())
            return
        }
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
        // Local definitions are keyed by cliId and taskId, for example "a:7", while cloud
        // definitions are keyed by taskId alone.
        val definitionKey = "${event.definition.cliId}:${event.definition.taskId}"
        val localDefinitions = if (event.definition.source == TaskDefinitionSource.Local) {
            current.localDefinitions - definitionKey
        } else {
            current.localDefinitions
        }
        // These are the ids of the hidden executions belonging to the deleted definition. They are
        // removed from the hidden, canonical and conversation maps alike.
        val hiddenExecutions = current.hiddenExecutions.values
            .filter { execution -> execution.matches(event.definition) }
            .map { execution -> execution.id }
            .toSet()
        val nextHiddenExecutions = current.hiddenExecutions - hiddenExecutions
        val nextCanonicalConversations = current.canonicalConversations - hiddenExecutions
        val nextConversations = current.conversations - hiddenExecutions
        // The chat-session index is rebuilt from the remaining hidden executions so it never
        // points at a removed one.
        val nextExecutionsByChatSession = nextHiddenExecutions.values.associateBy { execution -> execution.chatSessionId }
        mutableState.value = current.copy(
            cloudDefinitions = cloudDefinitions,
            localDefinitions = localDefinitions,
            hiddenExecutions = nextHiddenExecutions,
            hiddenExecutionsByChatSessionId = nextExecutionsByChatSession,
            canonicalConversations = nextCanonicalConversations,
            conversations = nextConversations,
        )
        activeAccount?.let { account ->
            when (event.definition.source) {
                // Only the definition list of the deleted definition's source is rewritten.
                TaskDefinitionSource.Cloud -> persist { snapshotStore.writeCloudDefinitions(account, cloudDefinitions.values.toList()) }
                TaskDefinitionSource.Local -> persist { snapshotStore.writeLocalDefinitions(account, localDefinitions.values.toList()) }
            }
            persist { snapshotStore.writeHiddenExecutions(account, nextHiddenExecutions.values.toList()) }
            persist { snapshotStore.writeConversations(account, nextCanonicalConversations.values.toList()) }
        }
        event.result.complete(event.response)
    }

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
                // A refreshed definition updates state only if it is already listed. An unlisted
                // one is not added, yet the caller still gets Found.
                if (mutableState.value.localDefinitions.containsKey(key)) {
                    applyMutation(response.definition)
                }
                event.result.complete(TaskLocalDefinitionRefreshResult.Found)
            }
        }
    }

    private fun requestDetailDefinition(event: Event.DetailDefinitionRequested) {
        if (activeAccount == null) {
            event.result.complete(TaskDefinitionPreflightResult.Failed)
            return
        }
        val requestGeneration = generation
        // The fetch captures the current version without incrementing it. Any mutation recorded
        // afterwards under a higher version in newerDetailDefinitions or newerDetailDeletes
        // overrides this fetch's possibly stale response.
        val requestVersion = nextOperationVersion
        val key = pushKey(event.source, event.taskId)
        pendingDetailDefinitionCounts[key] = (pendingDetailDefinitionCounts[key] ?: 0) + 1
        scope.launch {
            val response = try {
                detailDefinitionFetcher(event.source, event.taskId, event.cliId)
            } catch (error: TaskDomainUnauthorizedException) {
                // An unauthorized error disposes the repository, and no completion event is sent.
                disposeAfterUnauthorized(error)
                return@launch
            } catch (error: Throwable) {
                // Cancellation is rethrown so the coroutine still cancels instead of reporting
                // Failed.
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

    private fun completeDetailDefinition(event: Event.DetailDefinitionCompleted) {
        if (event.generation != generation) {
            event.result.complete(TaskDefinitionPreflightResult.Failed)
            return
        }
        val key = pushKey(event.source, event.taskId)
        // A missing count defaults to 1, so the key ends at zero and is removed rather than going
        // negative.
        val remaining = (pendingDetailDefinitionCounts[key] ?: 1) - 1
        if (remaining > 0) pendingDetailDefinitionCounts[key] = remaining
        else pendingDetailDefinitionCounts.remove(key)
        val deleteVersion = newerDetailDeletes[key]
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
        // The override entries are kept while another fetch for the same key is still pending,
        // because that fetch may also predate them. They are dropped once the last pending fetch
        // completes.
        if (remaining <= 0) {
            newerDetailDefinitions.remove(key)
            newerDetailDeletes.remove(key)
        }
        event.result.complete(response)
    }

    private fun cacheDetailDefinition(definition: TaskDefinition) {
        val current = mutableState.value
        val next = current.detailDefinitions + (definition.identity to definition)
        val isListed = when (definition.source) {
            TaskDefinitionSource.Cloud -> current.cloudDefinitions.containsKey(definition.taskId)
            TaskDefinitionSource.Local -> current.localDefinitions.containsKey("${definition.cliId}:${definition.taskId}")
        }
        mutableState.value = current.copy(detailDefinitions = next)
        // The detail cache always takes the definition, but the listed collections are updated
        // only if it already appears there.
        if (isListed) applyMutation(definition)
        activeAccount?.let { account ->
            persist { snapshotStore.writeDetailDefinitions(account, next.values.toList()) }
        }
    }

}
