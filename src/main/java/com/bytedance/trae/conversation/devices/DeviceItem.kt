package com.bytedance.trae.conversation.devices

import com.bytedance.trae.im.service.CliType

/** A row of the device picker: a device of the account, whether it is online and paired, its IDE version. */
data class DeviceItem(
    val id: String,
    val name: String,
    val type: CliType,
    val isOnline: Boolean,
    val isPaired: Boolean,
    val ideVersion: String? = null,
)
