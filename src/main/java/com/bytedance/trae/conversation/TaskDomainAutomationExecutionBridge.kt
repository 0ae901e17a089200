/*
 * Declares what the conversation layer asks of the automation task domain: an execution context by
 * conversation id, the latest conversation for an identity, and reading, checking support for and
 * setting pin state.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.im.service.Conversation

interface TaskDomainAutomationExecutionBridge {
    fun findByConversationId(id: String): TaskDomainAutomationExecutionContext?

    suspend fun resolveLatestConversation(identity: String): Conversation?

    fun isPinned(identity: String): Boolean?

    fun supportsPin(identity: String): Boolean

    suspend fun setPinned(identity: String, pinned: Boolean): Boolean
}
