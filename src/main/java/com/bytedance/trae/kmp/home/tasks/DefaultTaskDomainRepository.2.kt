package com.bytedance.trae.kmp.home.tasks

import com.bytedance.trae.kmp.repository.withRepositoryContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.serialization.json.Json

internal class DefaultTaskDomainRepository : TaskDomainRepository {
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
  private val repositoryDispatcher = Dispatchers.Default
  private lateinit var events: Channel<Event>
  private var activeAccount: TaskAccountKey? = null
  private var activationRevision = 0L

  override fun applyScheduledTaskPush(proto: Int, payload: String) {
    // Malformed payloads are ignored silently.
    val dto = runCatching {
      json.decodeFromString<DefinitionDto>(payload)
    }.getOrNull() ?: return
    // Matched case-insensitively. Any other or missing type drops the push before proto is
    // checked.
    val source = when (dto.cliType?.lowercase()) {
      "remote" -> TaskDefinitionSource.Cloud
      "local" -> TaskDefinitionSource.Local
      else -> return
    }
    // Protos other than 10, 11 and 12 are ignored.
    when (proto) {
      10, 11 -> {
        val definition = dto.domain(source) ?: return
        // Local definitions need a non-blank cliId. Cloud ones are accepted without one.
        if (source != TaskDefinitionSource.Cloud && definition.cliId.isNullOrBlank()) return
        // trySend's result is ignored, so the change is dropped if the channel cannot take it.
        events.trySend(Event.ScheduledTaskChanged(definition))
      }

      12 -> {
        if (dto.taskId.isBlank()) return
        events.trySend(Event.ScheduledTaskDeleted(source, dto.taskId))
      }
    }
  }

  override suspend fun renameConversation(id: String, title: String): TaskConversationMutationResult {
    return requestConversationMutation(ConversationMutation.Rename(id, title))
  }

  override suspend fun deleteConversationRemote(id: String): TaskConversationMutationResult {
    return requestConversationMutation(ConversationMutation.Delete(id))
  }

  override suspend fun setConversationPinned(id: String, pinned: Boolean): TaskConversationMutationResult {
    return requestConversationMutation(ConversationMutation.SetPinned(id, pinned))
  }

  override suspend fun refreshCloudDefinitions(): Boolean {
    return requestCloudDefinitions(append = false)
  }

  override suspend fun loadNextCloudDefinitions(): Boolean {
    return requestCloudDefinitions(append = true)
  }

  override fun markAutomationDeleted(taskId: String) {
    if (taskId.isBlank()) return
    events.trySend(Event.AutomationDeleted(taskId))
  }

  override fun conversationById(id: String): TaskConversation? {
    return state.value.canonicalConversations[id]
  }

  override fun conversationBySession(sessionId: String): TaskConversation? {
    return state.value.canonicalConversations.values.firstOrNull { it.chatSessionId == sessionId }
  }

  override fun latestConversation(): TaskConversation? {
    // Ties on updated time fall back to created time. With no conversations, the result is null.
    return state.value.canonicalConversations.values.maxWithOrNull(
      compareBy<TaskConversation> { it.updatedTimestamp.number }.thenBy { it.createdTimestamp.number }
    )
  }

  override fun allConversations(): List<TaskConversation> = state.value.canonicalConversations.values.toList()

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
    // Returns null without fetching when the id is blank or no account is active.
    if (identifier.value.isBlank() || activeAccount == null) return null
    // Captured before any fetch suspends, so the event carries the activation revision from the
    // start of the lookup, not one changed meanwhile.
    val revision = activationRevision
    val currentState = state.value
    val hiddenExecution = when (identifier) {
      is ConversationIdentifier.ConversationId -> currentState.hiddenExecutions[identifier.value]
      is ConversationIdentifier.ChatSessionId -> currentState.hiddenExecutionsBySession[identifier.value]
    }
    val currentConversation = when (identifier) {
      is ConversationIdentifier.ConversationId -> currentState.canonicalConversations[identifier.value]
      is ConversationIdentifier.ChatSessionId -> currentState.canonicalConversations.values
        .firstOrNull { conversation -> conversation.chatSessionId == identifier.value }
    }
    // A hidden execution wins over a cached conversation and is always refetched by its own id.
    val resolved = when {
      hiddenExecution != null -> fetchConversationById(hiddenExecution.id)
      currentConversation != null -> currentConversation
      else -> when (identifier) {
        is ConversationIdentifier.ConversationId -> fetchConversationById(identifier.value)
        is ConversationIdentifier.ChatSessionId -> {
          // With a hint, only the automation lookup is tried. Without one, the normal lookup is
          // tried first, then the automation one.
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
    val prepared = prepareForOpen(resolved, identifier, automationHint) ?: return null
    val reply = CompletableDeferred<TaskConversation?>()
    // Unlike the trySend calls, this suspends while the channel is full, and the caller waits
    // until the event's consumer completes the reply.
    events.send(Event.ConversationPrepared(prepared, revision, reply))
    return reply.await()
  }

  override suspend fun resolveConversationById(id: String): TaskConversation? =
    prepareConversationForOpen(ConversationIdentifier.ConversationId(id))

  override suspend fun resolveConversationBySession(sessionId: String): TaskConversation? =
    prepareConversationForOpen(ConversationIdentifier.ChatSessionId(sessionId))

  override fun automationExecutionContextByConversationId(id: String): TaskAutomationExecutionContext? {
    val snapshot = state.value
    // Only conversations recorded as hidden executions yield a context.
    if (!snapshot.hiddenExecutions.containsKey(id)) return null
    return snapshot.canonicalConversations[id]
      ?.let { conversation -> automationExecutionContext(conversation) }
  }

  private companion object {
    lateinit var json: Json
  }
}
