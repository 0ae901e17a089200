/*
 * Decides whether a conversation needs initial preparation and resolves it through
 * TaskDomainConversationLookupRegistry, falling back to the given conversation when no usable id
 * exists; each method uses the explicit id first, else the conversation's own id.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.im.service.Conversation

object ConversationUtils {
    fun shouldPrepareInitialConversation(
        conversationId: String?,
        conversation: Conversation?,
        automationExecutionTaskId: String?,
    ): Boolean {
        val actualConversationId = conversationId ?: conversation?.id
        if (actualConversationId.isNullOrEmpty()) {
            return false
        }

        // With a non-empty id but no conversation object, preparation is always requested.
        if (conversation == null) {
            return true
        }

        // Otherwise only automation conversations qualify: a non-blank execution task id, hidden
        // status "scheduled_task", or a non-blank scheduledTaskId.
        val isAutomationConversation =
            automationExecutionTaskId.isNullOrBlank().not() ||
                conversation.hiddenStatus == "scheduled_task" ||
                conversation.scheduledTaskId.isNullOrBlank().not()
        return isAutomationConversation
    }

    fun resolveInitialConversation(
        conversationId: String?,
        conversation: Conversation?,
    ): Conversation? {
        val actualConversationId = conversationId ?: conversation?.id
        // An empty or null id skips the lookup, and a null lookup result also falls back to the
        // passed conversation.
        return actualConversationId
            ?.takeIf { it.isNotEmpty() }
            ?.let(TaskDomainConversationLookupRegistry::findById)
            ?: conversation
    }

    suspend fun prepareInitialConversation(
        conversationId: String?,
        conversation: Conversation?,
    ): Conversation? {
        val actualConversationId = conversationId ?: conversation?.id
        if (actualConversationId.isNullOrEmpty()) {
            return conversation
        }
        return TaskDomainConversationLookupRegistry.prepareById(actualConversationId)
    }
}
