/*
 * Reports the outcome of a conversation change as a success, or as a failure with an optional
 * numeric code.
 */
package com.bytedance.trae.kmp.home.tasks

sealed interface TaskConversationMutationResult {
    data object Success : TaskConversationMutationResult

    data class Failure(
        val code: Long? = null,
    ) : TaskConversationMutationResult
}
