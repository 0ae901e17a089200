/*
 * Process-wide holder for one installed conversation mutation; each operation forwards to it and
 * falls back to a default-constructed Failure when none is installed.
 */
package com.bytedance.trae.conversation

object TaskDomainConversationMutationRegistry {
    private var mutation: TaskDomainConversationMutation? = null

    fun install(mutation: TaskDomainConversationMutation) {
        // Each install replaces any earlier mutation for all later calls.
        this.mutation = mutation
    }

    suspend fun rename(
        id: String,
        title: String,
    ): TaskDomainConversationMutationResult =
        mutation?.rename(id, title) ?: TaskDomainConversationMutationResult.Failure()

    suspend fun delete(id: String): TaskDomainConversationMutationResult =
        mutation?.delete(id) ?: TaskDomainConversationMutationResult.Failure()

    suspend fun setPinned(
        id: String,
        pinned: Boolean,
    ): TaskDomainConversationMutationResult =
        mutation?.setPinned(id, pinned) ?: TaskDomainConversationMutationResult.Failure()
}
