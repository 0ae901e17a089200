/*
 * Desktop control can be prefilled only for a new conversation in CODE mode with a selected work
 * device.
 */
package com.bytedance.trae.conversation.widget

import com.bytedance.trae.conversation.devices.SelectedDeviceItem
import com.bytedance.trae.conversation.devices.isSelectedWorkDevice

object DesktopControlPrefillPolicy {
    fun canPrefill(
        device: SelectedDeviceItem?,
        isNewConversation: Boolean,
        mode: ChatMode,
    ): Boolean {
        return isSelectedWorkDevice(device) &&
            isNewConversation &&
            mode == ChatMode.CODE
    }
}
