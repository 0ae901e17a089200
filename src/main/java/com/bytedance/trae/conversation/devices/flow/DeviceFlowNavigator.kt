package com.bytedance.trae.conversation.devices.flow

import androidx.fragment.app.Fragment
import com.bytedance.trae.conversation.devices.MobileDevice

/**
 * Checks only the direct parent; returns null when it is not a DeviceFlowNavigator.
 */
internal fun Fragment.deviceFlowNavigator(): DeviceFlowNavigator? {
    return parentFragment as? DeviceFlowNavigator
}

/** The fragment that hosts the device flow's steps; a nested step reports a connected computer to it. */
internal interface DeviceFlowNavigator {
    fun onConnectionSuccess(device: MobileDevice)
}
