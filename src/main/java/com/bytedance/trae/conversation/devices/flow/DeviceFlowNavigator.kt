package com.bytedance.trae.conversation.devices.flow

import androidx.fragment.app.Fragment

/**
 * Checks only the direct parent; returns null when it is not a DeviceFlowNavigator.
 */
internal fun Fragment.deviceFlowNavigator(): DeviceFlowNavigator? {
    return parentFragment as? DeviceFlowNavigator
}
