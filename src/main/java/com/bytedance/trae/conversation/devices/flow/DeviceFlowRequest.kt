package com.bytedance.trae.conversation.devices.flow

/**
 * Request for opening the device flow.
 */
data class DeviceFlowRequest(
    val initialRoute: DeviceFlowRoute,
    val callbacks: DeviceFlowCallbacks = DeviceFlowCallbacks(),
)
