/*
 * Decides where a desktop control action leads and whether send attribution is kept. A selected
 * work device goes straight to prefill. Otherwise, a successful discovery with no work device
 * leads to the connection guide, and anything else, including failed discovery, opens device
 * selection. Attribution is kept only in CODE mode with a selected work device.
 */
package com.bytedance.trae.conversation.widget

import com.bytedance.trae.conversation.devices.DeviceProductType
import com.bytedance.trae.conversation.devices.MobileDevice
import com.bytedance.trae.conversation.devices.SelectedDeviceItem
import com.bytedance.trae.conversation.devices.isSelectedWorkDevice
import com.bytedance.trae.im.service.Mode

object DesktopControlShowcasePolicy {
    fun canRetainSendAttribution(
        mode: Mode,
        currentDevice: SelectedDeviceItem?,
    ): Boolean {
        return mode == Mode.CODE &&
            currentDevice.isSelectedWorkDevice()
    }

    fun resolve(
        currentDevice: SelectedDeviceItem?,
        discoveredDevices: List<MobileDevice>,
        discoverySucceeded: Boolean,
    ): DesktopControlDestination {
        if (currentDevice.isSelectedWorkDevice()) {
            return DesktopControlDestination.PrefillCurrentDevice
        }

        val currentDeviceId = currentDevice?.takeIf { it.isSelectedWorkDevice() }?.id
        // This is reached only without a selected work device, so only discovered WORK devices can
        // make it true.
        val hasConnectedWorkDevice =
            currentDevice.isSelectedWorkDevice() ||
                discoveredDevices.any { it.productType == DeviceProductType.WORK }
        return when {
            discoverySucceeded && !hasConnectedWorkDevice ->
                DesktopControlDestination.ConnectGuide
            else ->
                DesktopControlDestination.DeviceSelect(currentDeviceId)
        }
    }
}
