/*
 * Chooses how a new conversation's environment starts: a supplied session device is selected
 * directly, and otherwise the controller restores.
 */
@file:JvmName("TaskEnvironmentControllerKt")

package com.bytedance.trae.conversation.environment

import com.bytedance.trae.conversation.devices.SelectedDeviceItem
import com.bytedance.trae.conversation.widget.ChatMode

fun TaskEnvironmentController.initializeNewConversationEnvironment(
    mode: ChatMode,
    sessionDevice: SelectedDeviceItem?,
    seedOverride: TaskEnvironmentSeed? = null,
) {
    if (sessionDevice != null) {
        selectForSession(
            mode = mode,
            device = sessionDevice,
        )
        // Because of this early return, seedOverride is ignored whenever a session device is
        // given.
        return
    }
    restore(
        mode = mode,
        seedOverride = seedOverride,
    )
}
