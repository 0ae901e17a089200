package com.bytedance.trae.kmp.home.tasks

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Mutations are queued as events, run in `scope`, and come back as completion events. Each
 * completion is checked against the account session and the pending operation id before state
 * changes.
 */
class DefaultTaskDomainRepository : TaskDomainRepository {
    /**
     * SupervisorJob keeps one failed mutation coroutine from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob())
    private var activeAccount: TaskAccountKey? = null
    private var accountSessionId = 0L
    private val snapshotStore = TaskDomainSnapshotStore()
    private val events = Channel<Event>(Channel.UNLIMITED)
    private val snapshotEffects = Channel<suspend () -> Unit>(Channel.UNLIMITED)
    private val mutableState = MutableStateFlow(TaskDomainState())
    private val newerConversations = mutableMapOf<String, Pair<Long, TaskConversation>>()
    private val newerConversationDeletes = mutableMapOf<String, Long>()
    /**
     * Holds at most one in-flight mutation per conversation id, mapped to its operation id.
     */
    private val pendingConversationMutations = mutableMapOf<String, Long>()
    private var nextOperationVersion = 0L
    private var nextMutationOperationId = 0L

    private fun partitionConversationSnapshot(
        items: List<TaskConversation>,
    ): Pair<Map<String, TaskConversation>, Map<String, HiddenExecution>> {
        // Conversations already carrying a hidden status seed the result, so a snapshot that omits
        // them does not drop them.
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
                if (conversation.hiddenStatus == "scheduled_task") {
                    hidden[conversation.id] = hiddenExecution(conversation)
                    result[conversation.id] = conversation
                } else if (existing != null) {
                    val stored = mutableState.value.canonicalConversations[conversation.id]
                    val protected = stored?.let { existingConversation ->
                        mergePlatformSnapshot(existingConversation, conversation)
                    } ?: conversation
                    val updatedConversation = protected.copy(
                        cliId = conversation.cliId ?: existing.cliId,
                        hiddenStatus = "scheduled_task",
                        scheduledTaskId = existing.scheduledTaskId,
                    )
                    hidden[conversation.id] = hiddenExecution(updatedConversation)
                    result[conversation.id] = updatedConversation
                } else {
                    // Only non-hidden conversations drop out of the hidden set.
                    hidden.remove(conversation.id)
                    result[conversation.id] = conversation
                }
                result
            }
        return execution to hidden
    }

    private fun applyCanonicalConversation(conversation: TaskConversation) {
        val current = mutableState.value
        val canonical = current.canonicalConversations + (conversation.id to conversation)
        // Only a null or blank hiddenStatus is visible. Only exactly "scheduled_task" becomes a
        // hidden execution. Any other value is stored canonically but shown in neither map.
        val visible = if (conversation.hiddenStatus.isNullOrBlank()) {
            current.conversations + (conversation.id to conversation)
        } else {
            current.conversations - conversation.id
        }
        val hiddenExecutions = if (conversation.hiddenStatus == "scheduled_task") {
            current.hiddenExecutions +
                (conversation.id to hiddenExecution(conversation))
        } else {
            current.hiddenExecutions - conversation.id
        }
        // Both indexes are rebuilt from the bounded list so they hold the same executions.
        val boundHiddenExecutions = TaskDomainSnapshotStore
            .boundHiddenExecutions(hiddenExecutions.values.toList())
        val hiddenById = boundHiddenExecutions.associateBy { execution -> execution.id }
        mutableState.value = current.copy(
            canonicalConversations = canonical,
            conversations = visible,
            hiddenExecutions = hiddenById,
            hiddenExecutionsByChatSessionId = hiddenById.values.associateBy { execution ->
                execution.chatSessionId
            },
            cachedHiddenExecutionIds = current.cachedHiddenExecutionIds - conversation.id,
        )
        // Writes go through the effect queue after the in-memory state is set, so readers never
        // see persisted data ahead of memory.
        persistConversations(canonical)
        persistHiddenExecutions(hiddenById)
    }

    private fun applyHiddenExecution(execution: HiddenExecution) {
        val current = mutableState.value
        val hiddenExecutions = TaskDomainSnapshotStore.boundHiddenExecutions(
            (current.hiddenExecutions + (execution.id to execution)).values.toList(),
        )
        val hiddenById = hiddenExecutions.associateBy { snapshot -> snapshot.id }
        mutableState.value = current.copy(
            hiddenExecutions = hiddenById,
            hiddenExecutionsByChatSessionId = hiddenExecutions.associateBy { snapshot ->
                snapshot.chatSessionId
            },
            cachedHiddenExecutionIds = current.cachedHiddenExecutionIds - execution.id,
        )
        // With no active account only memory changes.
        val account = activeAccount
        if (account != null) {
            persist { snapshotStore.writeHiddenExecutions(account, hiddenExecutions) }
        }
    }

    private fun applyPreparedConversation(conversation: TaskConversation): TaskConversation {
        val prepared = normalizeConversation(conversation)
        applyCanonicalConversation(prepared)
        return prepared
    }

    private fun persist(block: () -> Unit) {
        enqueueSnapshotEffect { block() }
    }

    private fun persistHiddenExecutions(hiddenExecutions: Map<String, HiddenExecution>) {
        val account = activeAccount
        if (account != null) {
            // The account is captured at call time, so a queued write still targets that account
            // after a switch.
            persist {
                snapshotStore.writeHiddenExecutions(account, hiddenExecutions.values.toList())
            }
        }
    }

    private fun enqueueSnapshotEffect(block: suspend () -> Unit) {
        // The unlimited buffer lets non-suspending callers queue effects, and effects keep their
        // send order.
        snapshotEffects.trySend(block)
    }

    private suspend fun requestConversationMutation(
        mutation: ConversationMutation,
    ): TaskConversationMutationResult {
        // Unknown ids that cannot be prepared fail before any event is queued.
        if (conversationById(mutation.id) == null &&
            prepareConversationForOpen(ConversationIdentifier.ConversationId(mutation.id)) == null
        ) {
            return TaskConversationMutationResult.Failure()
        }
        val result = CompletableDeferred<TaskConversationMutationResult>()
        events.send(Event.ConversationMutationRequested(mutation, result))
        return result.await()
    }

    private fun requestConversationMutation(event: Event.ConversationMutationRequested) {
        val conversation = conversationById(event.mutation.id)
        // A second mutation on an id already in flight fails at once rather than queuing.
        if (activeAccount != null &&
            conversation != null &&
            !pendingConversationMutations.containsKey(event.mutation.id)
        ) {
            val operationId = ++nextMutationOperationId
            // The session id captured here lets completion detect an account switch made during
            // the call.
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

    private fun completeConversationMutation(event: Event.ConversationMutationCompleted) {
        val pendingOperationId = pendingConversationMutations[event.mutation.id]
        // A completion removes the pending entry only if it still owns it, so a stale completion
        // cannot release a newer operation.
        val ownsPendingMutation = pendingOperationId == event.operationVersion
        if (ownsPendingMutation) {
            pendingConversationMutations.remove(event.mutation.id)
        }
        // Any result from an older session or a superseded operation reports Failure and leaves
        // state untouched.
        if (event.generation != accountSessionId || !ownsPendingMutation) {
            event.result.complete(TaskConversationMutationResult.Failure())
            return
        }
        // A non-success result is passed through. A missing response or result becomes Failure.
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
        if (mutation is ConversationMutation.Delete) {
            val current = mutableState.value
            // Deleting a hidden execution removes it from every map without recording a delete
            // version.
            if (current.hiddenExecutions.containsKey(mutation.id)) {
                val hiddenExecutions = current.hiddenExecutions - mutation.id
                val canonical = current.canonicalConversations - mutation.id
                val visible = current.conversations - mutation.id
                val hiddenById = hiddenExecutions.values.associateBy { it.chatSessionId }
                mutableState.value = current.copy(
                    canonicalConversations = canonical,
                    conversations = visible,
                    hiddenExecutions = hiddenExecutions,
                    hiddenExecutionsByChatSessionId = hiddenById,
                )
                persistConversations(canonical)
                persistHiddenExecutions(hiddenExecutions)
            } else {
                // The delete gets a fresh version and clears any newer-conversation entry, so the
                // id is tracked in at most one of the two maps.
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
            // Precedence is patch on the existing conversation, then a patch-built conversation,
            // then the returned conversation, then the existing one. With none of these the
            // mutation fails.
            val conversation = event.response?.patch?.let { patch ->
                existing?.let { value -> patch.applyTo(value) } ?: patch.newConversation()
            } ?: event.response?.conversation ?: existing ?: run {
                event.result.complete(TaskConversationMutationResult.Failure())
                return
            }
            val current = mutableState.value
            if (current.hiddenExecutions.containsKey(event.mutation.id)) {
                val hidden = current.hiddenExecutions.getValue(event.mutation.id)
                // Hidden executions keep their marker, scheduledTaskId and cliId when the response
                // omits them.
                applyCanonicalConversation(
                    conversation.copy(
                        hiddenStatus = conversation.hiddenStatus ?: "scheduled_task",
                        scheduledTaskId = conversation.scheduledTaskId
                            ?: hidden.scheduledTaskId,
                        cliId = conversation.cliId ?: hidden.cliId,
                    ),
                )
            } else {
                nextOperationVersion += 1
                newerConversations[event.mutation.id] = nextOperationVersion to conversation
                newerConversationDeletes.remove(event.mutation.id)
                applyCanonicalConversation(conversation)
            }
        }
        event.result.complete(TaskConversationMutationResult.Success)
    }

}
