/*
 * Asks the view model which device to use for skills in the current conversation and stores any
 * device found for the input's current mode. Reports null when there is no conversation ID.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.conversation.devices.SelectedDeviceItem

internal suspend fun ConversationActivity.resolveSkillsDevice(
    onResult: (SelectedDeviceItem?) -> Unit
) {
    val conversationId = viewModel.conversationId.value
    if (conversationId.isNullOrBlank()) {
        onResult(null)
        return
    }
    val newDevice = viewModel.checkIdeProjectForSkills(conversationId)
    if (newDevice != null) {
        selectedDeviceByMode[inputFragment.currentMode] = newDevice
    }
    onResult(newDevice)
}
