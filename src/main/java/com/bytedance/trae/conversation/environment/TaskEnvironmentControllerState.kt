/*
 * Models the controller's progress as four exclusive variants. Only Restored carries restore
 * status and code-source details.
 */
package com.bytedance.trae.conversation.environment

import com.bytedance.trae.conversation.devices.SelectedDeviceItem
import com.bytedance.trae.conversation.widget.ChatMode

sealed interface TaskEnvironmentControllerState {
    data object Idle : TaskEnvironmentControllerState

    data class Restoring(
        val mode: ChatMode,
    ) : TaskEnvironmentControllerState

    /**
     * codeSource may be null, but codeSourceRestoreStatus is always present alongside it.
     */
    data class Restored(
        val mode: ChatMode,
        val device: SelectedDeviceItem,
        val status: TaskEnvironmentRestoreStatus,
        val codeSource: CodeCloudSourcePreference?,
        val codeSourceRestoreStatus: CodeSourceRestoreStatus,
    ) : TaskEnvironmentControllerState

    /**
     * Unlike Restored, this variant has no status fields, so consumers must branch on the variant
     * before reading them.
     */
    data class Selected(
        val mode: ChatMode,
        val device: SelectedDeviceItem,
    ) : TaskEnvironmentControllerState
}
