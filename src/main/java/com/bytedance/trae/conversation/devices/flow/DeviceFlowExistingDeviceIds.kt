/*
 * Groups device IDs into one set per product type, taken from either device items or mobile
 * devices; a product with no devices gets no key, and duplicate IDs collapse into one entry.
 */
package com.bytedance.trae.conversation.devices.flow

import com.bytedance.trae.conversation.devices.DeviceItem
import com.bytedance.trae.conversation.devices.DeviceProductType
import com.bytedance.trae.conversation.devices.MobileDevice
import com.bytedance.trae.im.service.CliType

internal fun deviceItemIdsByProduct(devices: List<DeviceItem>): Map<DeviceProductType, Set<String>> {
    return devices
        .mapNotNull { device ->
            when (device.type) {
                CliType.LOCAL -> DeviceProductType.WORK to device.id
                CliType.IDE -> DeviceProductType.IDE to device.id
                // Remote entries are dropped, so they never appear under any product.
                CliType.REMOTE -> null
            }
        }
        .groupBy(
            keySelector = { (product, _) -> product },
            valueTransform = { (_, deviceId) -> deviceId },
        )
        .mapValues { (_, ids) -> ids.toSet() }
}

internal fun mobileDeviceIdsByProduct(devices: List<MobileDevice>): Map<DeviceProductType, Set<String>> {
    // Devices without a product type are skipped, which keeps the non-null assertion below from
    // throwing.
    return devices
        .filter { it.productType != null }
        .groupBy({ it.productType!! }, { it.id })
        .mapValues { (_, ids) -> ids.toSet() }
}
