/*
 * Outcomes of resolving a device tap, each telling the flow which screen or action comes next.
 */
package com.bytedance.trae.conversation.devices.flow

import com.bytedance.trae.conversation.devices.DeviceProductType
import com.bytedance.trae.conversation.devices.SelectedDeviceItem

internal sealed class DeviceFlowDeviceClickRoute {
    object SelectDeviceDirectly : DeviceFlowDeviceClickRoute()

    data class BindingGuide(
        val productType: DeviceProductType,
    ) : DeviceFlowDeviceClickRoute()

    data class OfflineActivation(
        val productType: DeviceProductType,
        val isPaired: Boolean = true,
    ) : DeviceFlowDeviceClickRoute()

    data class ProjectSelect(
        val pendingDevice: SelectedDeviceItem,
    ) : DeviceFlowDeviceClickRoute()
}
