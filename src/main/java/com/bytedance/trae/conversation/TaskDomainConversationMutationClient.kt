/*
 * Stateless adapter that meets ConversationMutationClient by passing each call, unchanged, to the
 * mutation registry.
 */
package com.bytedance.trae.conversation

object TaskDomainConversationMutationClient : ConversationMutationClient {
    /**
     * With no mutation installed, every call here yields the registry's default Failure.
     */
    override suspend fun rename(
        id: String,
        title: String,
    ): TaskDomainConversationMutationResult =
        TaskDomainConversationMutationRegistry.rename(id, title)

    override suspend fun delete(id: String): TaskDomainConversationMutationResult =
        TaskDomainConversationMutationRegistry.delete(id)

    override suspend fun setPinned(
        id: String,
        pinned: Boolean,
    ): TaskDomainConversationMutationResult =
        TaskDomainConversationMutationRegistry.setPinned(id, pinned)
}
