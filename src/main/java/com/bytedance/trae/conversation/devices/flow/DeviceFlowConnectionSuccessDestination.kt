/*
 * Names the step the device flow takes after a computer connects; both return variants carry a
 * device id, while NotifyHost carries nothing.
 */
package com.bytedance.trae.conversation.devices.flow

/** Where a connected computer leads: back to choosing a device (now, or once the flow is resumed), or only a note to the host. */
sealed class DeviceFlowConnectionSuccessDestination {
    data class ReturnToDeviceSelection(val deviceId: String) : DeviceFlowConnectionSuccessDestination()

    data class DeferReturnToDeviceSelection(val deviceId: String) : DeviceFlowConnectionSuccessDestination()

    object NotifyHost : DeviceFlowConnectionSuccessDestination()
}
