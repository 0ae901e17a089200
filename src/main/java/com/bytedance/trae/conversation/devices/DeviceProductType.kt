/*
 * Maps a CLI kind to its desktop product: a local CLI is the work app and an IDE is the IDE. The
 * remote kind has no product, so isSelectedWorkDevice is true only for a work-app selection.
 */
package com.bytedance.trae.conversation.devices

import com.bytedance.trae.im.service.CliType

/** The desktop product a device runs: the work app (a local CLI) or the IDE; the cloud has none. */
enum class DeviceProductType {
    WORK,
    IDE;

    companion object {
        fun of(type: CliType): DeviceProductType? = when (type) {
            CliType.LOCAL -> WORK
            CliType.IDE -> IDE
            CliType.REMOTE -> null
        }
    }
}

/** Whether the chosen device is a desktop running the work app. */
fun isSelectedWorkDevice(device: SelectedDeviceItem?): Boolean =
    device != null && DeviceProductType.of(device.type) == DeviceProductType.WORK
