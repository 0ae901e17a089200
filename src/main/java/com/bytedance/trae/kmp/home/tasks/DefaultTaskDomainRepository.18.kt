package com.bytedance.trae.kmp.home.tasks

import kotlinx.coroutines.CompletableDeferred

// Holds the revision and generation counters and the event types the repository handles, such as
// conversation mutations, conversation patches, preparations, and definition requests and completions.
class DefaultTaskDomainRepository : TaskDomainRepository {
    private var generation: Long = 0L

    private var activationRevision: Long = 0L

    /**
     * Sealed, so a `when` over Event lists every kind here and needs no else branch; a new event
     * kind breaks non-exhaustive matches at compile time.
     */
    private sealed interface Event {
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

        /**
         * Carries the generation and operation version as captured for this mutation, next to the
         * current counters; a null response is a legal value.
         */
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

        /**
         * Unlike the request, this carries generation and requestVersion, so a reply can be
         * matched to the request it answers.
         */
        data class DetailDefinitionCompleted(
            val source: TaskDefinitionSource,
            val taskId: String,
            val cliId: String?,
            val generation: Long,
            val requestVersion: Long,
            val response: TaskDefinitionPreflightResult,
            val result: CompletableDeferred<TaskDefinitionPreflightResult>,
        ) : Event

        /**
         * cliId is non-null here, unlike the detail-definition events.
         */
        data class LocalDefinitionCompleted(
            val cliId: String,
            val taskId: String,
            val generation: Long,
            val response: LocalDefinitionResponse?,
            val result: CompletableDeferred<TaskLocalDefinitionRefreshResult>,
        ) : Event
    }
}
