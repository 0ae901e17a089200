/*
 * Classifies the work-device state for showcase tracking as selected, available or none, using the
 * current selection and the cached devices. It also maps stored strings back to the enum.
 */
package com.bytedance.trae.conversation.tracker

import com.bytedance.trae.conversation.devices.DeviceProductType
import com.bytedance.trae.conversation.devices.MobileDevice
import com.bytedance.trae.conversation.devices.SelectedDeviceItem
import com.bytedance.trae.conversation.devices.isSelectedWorkDevice

enum class ShowcasePcState(val value: String) {
    SELECTED("selected"),
    AVAILABLE("available"),
    NONE("none");

    companion object {
        fun from(value: String?): ShowcasePcState? {
            // Returns null for null or for any string that matches no entry's value.
            return entries.firstOrNull { it.value == value }
        }

        fun resolve(
            currentDevice: SelectedDeviceItem?,
            cachedDevices: List<MobileDevice>,
        ): ShowcasePcState {
            // Checked in order, so a selected work device wins even when the cached devices would
            // also give AVAILABLE. AVAILABLE needs one cached WORK device that is both online and
            // paired.
            return when {
                isSelectedWorkDevice(currentDevice) -> SELECTED
                cachedDevices.any {
                    it.productType == DeviceProductType.WORK && it.isOnline && it.isPaired
                } -> AVAILABLE
                else -> NONE
            }
        }
    }
}
