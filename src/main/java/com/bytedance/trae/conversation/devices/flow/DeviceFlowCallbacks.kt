package com.bytedance.trae.conversation.devices.flow

import com.bytedance.trae.conversation.devices.MobileDevice
import com.bytedance.trae.conversation.devices.SelectedDeviceItem

/** What the device flow tells its host: a device was chosen, a computer was connected (and which). */
data class DeviceFlowCallbacks(
    val onDeviceSelected: ((SelectedDeviceItem) -> Unit)? = null,
    val onConnectionSuccess: (() -> Unit)? = null,
    val onConnectionSuccessWithDevice: ((MobileDevice) -> Unit)? = null,
)
