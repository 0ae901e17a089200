/*
 * Maps each task-environment controller state onto the input's recovery-pending flag and the
 * device UI, only for new conversations. Every state other than Idle carries a mode, and the
 * update is ignored when that mode differs from the current chat mode, so a late update for
 * another mode cannot overwrite the UI.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.conversation.environment.CodeSourceRestoreStatus
import com.bytedance.trae.conversation.environment.TaskEnvironmentControllerState
import com.bytedance.trae.conversation.widget.ChatMode

/**
 * Render task-environment controller state into the input and device UI.
 */
internal fun ConversationActivity.applyTaskEnvironmentState(state: TaskEnvironmentControllerState) {
    if (!isNewConversation) return

    when (state) {
        TaskEnvironmentControllerState.Idle -> {
            inputFragment.setTaskEnvironmentRecoveryPending(false)
        }
        is TaskEnvironmentControllerState.Selected -> {
            val currentMode = viewModel.currentMode.value
            if (currentMode != state.mode) return
            inputFragment.setTaskEnvironmentRecoveryPending(false)
            applyTaskEnvironmentDevice(state.mode, state.device)
            // Posted to the root view, so the tip check runs later on the main thread, after this
            // call returns.
            binding.root.post { maybeShowDeviceSwitchTip() }
        }
        is TaskEnvironmentControllerState.Restoring -> {
            val currentMode = viewModel.currentMode.value
            if (currentMode != state.mode) return
            // While restoring, the pending flag follows the controller's own report of whether
            // code-source recovery is still under way.
            inputFragment.setTaskEnvironmentRecoveryPending(
                viewModel.taskEnvironmentController.isCodeSourceRecoveryPending()
            )
        }
        is TaskEnvironmentControllerState.Restored -> {
            val currentMode = viewModel.currentMode.value
            if (currentMode != state.mode) return
            inputFragment.setTaskEnvironmentRecoveryPending(
                state.codeSourceRestoreStatus == CodeSourceRestoreStatus.RESOLVING
            )
            applyTaskEnvironmentDevice(state.mode, state.device)
            // Only CODE mode restores the git selection from the restored code source.
            if (state.mode == ChatMode.CODE) {
                getGitSelectionViewModel().restoreSelection(state.codeSource)
            }
            binding.root.post { maybeShowDeviceSwitchTip() }
        }
    }
}
