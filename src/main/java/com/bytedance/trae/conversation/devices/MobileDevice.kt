/*
 * Describes a device as the phone lists it. Its product is derived from the CLI kind each time it
 * is read.
 */
package com.bytedance.trae.conversation.devices

import com.bytedance.trae.im.service.Cli
import com.bytedance.trae.im.service.CliType

/** A device of the account as the phone lists it: id, name, kind, whether it is online and paired (signed in), its IDE version. */
data class MobileDevice(
    val id: String,
    val name: String?,
    val type: CliType,
    val isOnline: Boolean,
    val isPaired: Boolean,
    val ideVersion: String? = null,
) {
    val productType: DeviceProductType?
        get() = DeviceProductType.of(type)
}

/** The device a CLI record describes; null for a kind the app does not know. */
fun Cli.toMobileDeviceOrNull(isAuthenticated: Boolean): MobileDevice? {
    // The record's type must match a known CliType value, or no device is made. A null id becomes
    // empty, and only the status "online" counts as online.
    val cliType = CliType.entries.firstOrNull { it.value == type } ?: return null
    return MobileDevice(id.orEmpty(), name, cliType, status == "online", isAuthenticated, ideVersion)
}
