/*
 * Chooses where to go after a device connects: a flow that began on device selection goes back
 * there with the device id, at once or deferred when canNavigate is false; any other start route
 * notifies the host.
 */
package com.bytedance.trae.conversation.devices.flow

import com.bytedance.trae.conversation.devices.MobileDevice

internal object DeviceFlowConnectionSuccessPolicy {
    fun destination(
        initialRoute: DeviceFlowRoute,
        device: MobileDevice,
        canNavigate: Boolean = true,
    ): DeviceFlowConnectionSuccessDestination =
        if (initialRoute is DeviceFlowRoute.DeviceSelect) {
            if (canNavigate) {
                DeviceFlowConnectionSuccessDestination.ReturnToDeviceSelection(device.id)
            } else {
                DeviceFlowConnectionSuccessDestination.DeferReturnToDeviceSelection(device.id)
            }
        } else {
            DeviceFlowConnectionSuccessDestination.NotifyHost
        }
}
