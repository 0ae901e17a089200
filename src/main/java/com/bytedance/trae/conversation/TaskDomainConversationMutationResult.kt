/*
 * Holds the outcome of a conversation change: success may carry the resulting conversation, and
 * failure may carry a numeric code.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.im.service.Conversation

sealed interface TaskDomainConversationMutationResult {
    data class Success(
        val conversation: Conversation? = null,
    ) : TaskDomainConversationMutationResult

    data class Failure(
        val code: Long? = null,
    ) : TaskDomainConversationMutationResult
}
