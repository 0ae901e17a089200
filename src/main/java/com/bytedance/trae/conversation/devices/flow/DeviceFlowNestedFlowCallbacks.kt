/*
 * Wraps flow callbacks so that a connection success refreshes the current route unless the device
 * handler reported that it already navigated; this works only when the device callback runs before
 * the plain one.
 */
package com.bytedance.trae.conversation.devices.flow

import com.bytedance.trae.conversation.devices.MobileDevice

internal object DeviceFlowNestedFlowCallbacks {
    fun withCurrentRouteRefresh(
        callbacks: DeviceFlowCallbacks,
        refreshCurrentRoute: () -> Unit,
        onConnectedDevice: (MobileDevice) -> Boolean = { false },
    ): DeviceFlowCallbacks {
        // The device callback sets this and each plain success clears it, so one navigation skips
        // only the next refresh.
        var alreadyNavigated = false
        return callbacks.copy(
            onConnectionSuccess = {
                if (!alreadyNavigated) {
                    refreshCurrentRoute()
                }
                alreadyNavigated = false
                callbacks.onConnectionSuccess?.invoke()
            },
            onConnectionSuccessWithDevice = { device ->
                alreadyNavigated = onConnectedDevice(device)
                callbacks.onConnectionSuccessWithDevice?.invoke(device)
            },
        )
    }
}
