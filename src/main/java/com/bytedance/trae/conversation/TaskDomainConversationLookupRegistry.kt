/*
 * Process-wide holder for one installed conversation lookup that forwards each call to it.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.im.service.Conversation

object TaskDomainConversationLookupRegistry {
    private var lookup: TaskDomainConversationLookup? = null

    fun install(lookup: TaskDomainConversationLookup) {
        this.lookup = lookup
    }

    /**
     * A null result means either that no lookup is installed or that the lookup found nothing.
     */
    fun findById(id: String): Conversation? = lookup?.findById(id)

    fun findByChatSessionId(chatSessionId: String): Conversation? =
        lookup?.findByChatSessionId(chatSessionId)

    suspend fun prepareById(id: String): Conversation? = lookup?.prepareById(id)

    suspend fun prepareByChatSessionId(chatSessionId: String): Conversation? =
        lookup?.prepareByChatSessionId(chatSessionId)
}
