/*
 * Holds the device, initial chat mode and mode source chosen for a new conversation. The device is
 * returned only when the requested mode equals the initial mode; otherwise the result is null.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.conversation.devices.SelectedDeviceItem
import com.bytedance.trae.conversation.tracker.TaskListQuickCreateModeSource
import com.bytedance.trae.conversation.widget.ChatMode

data class ProjectQuickCreateSelection(
    val selectedDevice: SelectedDeviceItem,
    val initialMode: ChatMode,
    val modeSource: TaskListQuickCreateModeSource,
) {
    fun selectedDeviceFor(mode: ChatMode): SelectedDeviceItem? {
        return selectedDevice.takeIf { mode == initialMode }
    }
}
