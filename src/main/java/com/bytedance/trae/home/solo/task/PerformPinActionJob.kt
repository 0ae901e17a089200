/*
 * Pins or unpins one task and reports the outcome as a string resource emitted to the view model's
 * toast flow. Automation tasks go through a call that returns a Boolean. Conversations go through
 * a call that returns a result type, and on success the re-read conversation is broadcast through
 * IMService before the toast is shown.
 */
package com.bytedance.trae.home.solo.task

import com.bytedance.trae.im.service.IMService
import com.bytedance.trae.kmp.home.tasks.TaskConversationMutationResult

internal class PerformPinActionJob(
    private val task: TaskModel,
    private val viewModel: TaskViewModel,
    private val shouldPin: Boolean,
) {
    suspend fun run() {
        // Automation tasks get only a success or failure toast and then return early, so no
        // conversation change event is sent for them.
        if (task.isAutomation) {
            val success = viewModel.taskDomainRepository.setAutomationPinned(
                task.id,
                shouldPin,
            )
            val msgRes = if (success) {
                viewModel.pinSuccessString(shouldPin)
            } else {
                viewModel.pinFailureString(shouldPin)
            }
            viewModel._toastMessage.emit(msgRes)
            return
        }

        val result = viewModel.taskDomainRepository.setConversationPinned(
            task.id,
            shouldPin,
        )
        when (result) {
            is TaskConversationMutationResult.Success -> {
                // If the lookup after the change returns null, the change event is skipped, but
                // the success toast is still emitted.
                viewModel.taskDomainRepository.conversationById(task.id)
                    ?.toAndroidConversation()
                    ?.let { conversation ->
                        IMService.notifyConversationChanged(
                            IMService.ConversationChangeEvent(
                                "update",
                                conversation.id,
                                conversation,
                            )
                        )
                    }
                val successMsg = viewModel.pinSuccessString(shouldPin)
                viewModel._toastMessage.emit(successMsg)
            }

            is TaskConversationMutationResult.Failure -> {
                // Two specific failure codes map to their own messages, and any other code falls
                // back to the generic pin or unpin failure text.
                val errorMsgRes = when (result.code) {
                    2900104L -> com.bytedance.trae.home.R.string.solo_toast_pin_version_incompatible
                    2900101L -> com.bytedance.trae.multilanguage.R.string.trae_conversation_device_offline
                    else -> viewModel.pinFailureString(shouldPin)
                }
                viewModel._toastMessage.emit(errorMsgRes)
            }
        }
    }
}
