/*
 * Suspending calls that rename, pin or unpin, and delete a conversation by id, each returning a
 * TaskDomainConversationMutationResult.
 */
package com.bytedance.trae.conversation

interface ConversationMutationClient {
    suspend fun rename(id: String, title: String): TaskDomainConversationMutationResult

    suspend fun setPinned(id: String, pinned: Boolean): TaskDomainConversationMutationResult

    suspend fun delete(id: String): TaskDomainConversationMutationResult
}
