/*
 * Holds whether the bar was requested visible; it shows only when that request holds and a device
 * is present.
 */
package com.bytedance.trae.conversation.widget

class InputContextualBarVisibilityState(
    private var requestedVisible: Boolean = true,
) {
    fun setRequestedVisible(visible: Boolean) {
        requestedVisible = visible
    }

    fun shouldShowForDevice(hasDevice: Boolean): Boolean = requestedVisible && hasDevice
}
