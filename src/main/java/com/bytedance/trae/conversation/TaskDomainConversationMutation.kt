/*
 * Contract for suspending rename, delete and pin changes on a conversation by id, each reporting a
 * mutation result.
 */
package com.bytedance.trae.conversation

interface TaskDomainConversationMutation {
    suspend fun rename(
        id: String,
        title: String,
    ): TaskDomainConversationMutationResult

    suspend fun delete(id: String): TaskDomainConversationMutationResult

    suspend fun setPinned(
        id: String,
        pinned: Boolean,
    ): TaskDomainConversationMutationResult
}
