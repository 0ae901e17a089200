/*
 * Logs each incoming parsed message and, for messages tied to a task, asks the activity to check
 * whether confirmation is required.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.im.model.ParsedChatMessage
import com.bytedance.trae.utils.logger.TraeLogUtil

/**
 * New message flow collector — handles agent data flow logs and confirmation task checks.
 */
class NewMessageCollector(private val activity: ConversationActivity) {

    suspend operator fun invoke(message: ParsedChatMessage) {
        // Counts plan items; zero when task content or its message list is null.
        val planItemCount = message.taskContent?.messages?.size ?: 0
        TraeLogUtil.d("AgentDataFlow", "[Node4] Activity.newMessage: role=${message.role}, planItemCount=$planItemCount, status=${message.status}")
        val taskId = message.taskId
        if (!taskId.isNullOrEmpty()) {
            activity.checkConfirmRequired(message, taskId, message.sessionId)
        }
    }
}
