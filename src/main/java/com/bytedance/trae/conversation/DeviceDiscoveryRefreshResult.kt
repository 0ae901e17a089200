package com.bytedance.trae.conversation

import com.bytedance.trae.conversation.devices.MobileDevice

/** The account's devices as a refresh found them, and whether the refresh succeeded. */
data class DeviceDiscoveryRefreshResult(
    val devices: List<MobileDevice>,
    val isSuccess: Boolean,
)
