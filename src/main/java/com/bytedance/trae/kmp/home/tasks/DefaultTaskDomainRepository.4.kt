package com.bytedance.trae.kmp.home.tasks

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.Channel

internal class DefaultTaskDomainRepository : TaskDomainRepository {
    private val events = Channel<Event>(capacity = Channel.BUFFERED)

    private suspend fun openLatestExecutionInRepositoryContext(
        identity: String,
    ): TaskConversation? {
        // Only identities visible under the All filter are opened; unknown identities return null
        // without logging.
        val definition = TaskDomainProjector.visibleItems(state.value, TaskSourceFilter.All)
            .firstOrNull { it.identity == identity }
            ?.definition
            ?: return null
        val conversation = when (definition.source) {
            TaskDefinitionSource.Cloud -> findCloudExecution(definition)
            TaskDefinitionSource.Local -> findLocalExecution(definition)
        }
        // Logged only when the definition exists but no execution was found for it.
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

    override suspend fun setAutomationPinned(
        identity: String,
        pinned: Boolean,
    ): Boolean {
        val result = CompletableDeferred<Boolean>()
        // The channel is buffered, so send suspends only when the buffer is full; await then waits
        // for the event handler to complete the result.
        events.send(Event.AutomationPinRequested(identity, pinned, result))
        return result.await()
    }

    private fun definitionByIdentity(identity: String): TaskDefinition? {
        val current = state.value
        // Cloud definitions are checked before local ones; the first identity match wins.
        return (current.cloudDefinitions.values + current.localDefinitions.values)
            .firstOrNull { it.identity == identity }
    }

    /**
     * When the identity is not in the current state, fall back to parsing it, so mutations can
     * still target tasks not yet loaded.
     */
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
            identity.startsWith("remote-task:") -> {
                source = TaskDefinitionSource.Cloud
                taskId = identity.removePrefix("remote-task:")
                cliId = null
            }

            identity.startsWith("local-task:") -> {
                // Limit 3 keeps any further colons in the task id, so "local-task:c1:a:b" gives
                // cliId "c1" and taskId "a:b".
                val parts = identity.split(':', limit = 3)
                if (parts.size != 3) return null
                source = TaskDefinitionSource.Local
                cliId = parts[1]
                taskId = parts[2]
            }

            else -> return null
        }
        // A bare prefix such as "remote-task:" or "local-task::x" yields a blank id and is
        // rejected here rather than building an unusable definition.
        if (taskId.isBlank() || (source == TaskDefinitionSource.Local && cliId.isNullOrBlank())) {
            return null
        }
        return TaskDefinition(source, taskId, cliId, title, "", mode, 0)
    }

    override suspend fun deleteAutomationSessions(
        identity: String,
    ): TaskAutomationSessionsDeleteResult {
        val result = CompletableDeferred<TaskAutomationSessionsDeleteResult>()
        events.send(Event.AutomationSessionsDeleteRequested(identity, result))
        return result.await()
    }

    override suspend fun refreshLocalDefinition(
        cliId: String,
        taskId: String,
    ): TaskLocalDefinitionRefreshResult {
        // Blank ids fail immediately without queueing an event.
        if (cliId.isBlank() || taskId.isBlank()) return TaskLocalDefinitionRefreshResult.Failed
        val result = CompletableDeferred<TaskLocalDefinitionRefreshResult>()
        events.send(Event.LocalDefinitionRequested(cliId, taskId, result))
        return result.await()
    }

    override suspend fun preflightDefinition(
        source: TaskDefinitionSource,
        taskId: String,
        cliId: String?,
    ): TaskDefinitionPreflightResult {
        // Local definitions also need a cliId; invalid input fails before any event is sent.
        if (taskId.isBlank()) return TaskDefinitionPreflightResult.Failed
        if (source == TaskDefinitionSource.Local && cliId.isNullOrBlank()) {
            return TaskDefinitionPreflightResult.Failed
        }
        val result = CompletableDeferred<TaskDefinitionPreflightResult>()
        events.send(Event.DetailDefinitionRequested(source, taskId, cliId, result))
        return result.await()
    }

}
