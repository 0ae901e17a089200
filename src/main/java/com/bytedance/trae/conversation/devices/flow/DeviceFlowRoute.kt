/*
 * Names where the device flow stands as values; the connect guide variant carries the product type
 * it guides.
 */
package com.bytedance.trae.conversation.devices.flow

import com.bytedance.trae.conversation.devices.DeviceProductType

/** Where the device flow starts or stands: choosing a device, or the guide that connects a computer. */
sealed class DeviceFlowRoute {
    object DeviceSelect : DeviceFlowRoute()

    data class ConnectGuide(val productType: DeviceProductType) : DeviceFlowRoute()
}
