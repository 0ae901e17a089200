package com.bytedance.trae.kmp.home.tasks

import kotlinx.coroutines.CompletableDeferred

class DefaultTaskDomainRepository : TaskDomainRepository {
    private var generation: Long = 0

    /**
     * Sealed, so a when over Event needs no else branch, and a new case breaks every exhaustive
     * when until handled.
     */
    private sealed interface Event {
        data class ConversationChanged(val conversation: TaskConversation) : Event
        data class ConversationDeleted(val id: String) : Event
        data class ConversationLatestTaskChanged(val id: String, val taskId: String) : Event
        /**
         * A caller awaiting result stays suspended until it is completed, so every path, failure
         * included, must complete it.
         */
        data class CloudPageRequested(val append: Boolean, val result: CompletableDeferred<Boolean>) : Event
        data class CliCatalogChanged(val snapshot: TaskCliCatalogSnapshot) : Event
        data class AutomationPinRequested(
            val identity: String,
            val pinned: Boolean,
            val result: CompletableDeferred<Boolean>
        ) : Event
        /**
         * Carries operationVersion and generation beside identity, so each result can be matched
         * to its request.
         */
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
    }
}
