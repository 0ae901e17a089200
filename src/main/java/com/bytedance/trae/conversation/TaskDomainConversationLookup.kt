/*
 * Conversation lookup contract with synchronous finders and suspending prepare variants; by
 * default, each prepare just delegates to its matching finder.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.im.service.Conversation

interface TaskDomainConversationLookup {
    fun findById(id: String): Conversation?

    fun findByChatSessionId(chatSessionId: String): Conversation?

    suspend fun prepareById(id: String): Conversation? = findById(id)

    suspend fun prepareByChatSessionId(chatSessionId: String): Conversation? =
        findByChatSessionId(chatSessionId)
}
