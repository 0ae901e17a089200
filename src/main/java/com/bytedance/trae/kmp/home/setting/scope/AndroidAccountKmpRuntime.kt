package com.bytedance.trae.kmp.home.setting.scope

import com.bytedance.trae.conversation.TaskDomainConversationMutationResult
import com.bytedance.trae.home.solo.task.toAndroidConversation
import com.bytedance.trae.kmp.home.tasks.TaskConversationMutationResult
import com.bytedance.trae.kmp.home.tasks.TaskDomainRepository

internal fun TaskConversationMutationResult.toPlatformResult(
    repository: TaskDomainRepository,
    id: String
): TaskDomainConversationMutationResult = when (this) {
    // After a successful mutation the conversation is re-read by id; if the repository lacks it,
    // Success carries null rather than becoming Failure.
    TaskConversationMutationResult.Success ->
        TaskDomainConversationMutationResult.Success(
            repository.conversationById(id)?.toAndroidConversation()
        )
    is TaskConversationMutationResult.Failure ->
        TaskDomainConversationMutationResult.Failure(code)
}
