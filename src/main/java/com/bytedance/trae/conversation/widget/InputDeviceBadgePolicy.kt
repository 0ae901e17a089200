/*
 * Maps chat mode and device to a badge: only CODE mode with product type shown gets one, with
 * LOCAL giving WORK, IDE giving IDE and REMOTE giving none.
 */
package com.bytedance.trae.conversation.widget

import com.bytedance.trae.conversation.devices.SelectedDeviceItem
import com.bytedance.trae.im.service.CliType

object InputDeviceBadgePolicy {
    fun resolve(mode: ChatMode, device: SelectedDeviceItem): InputDeviceBadge? {
        if (mode != ChatMode.CODE || !device.showProductType) {
            return null
        }
        return when (device.type) {
            CliType.LOCAL -> InputDeviceBadge.WORK
            CliType.IDE -> InputDeviceBadge.IDE
            CliType.REMOTE -> null
        }
    }
}
