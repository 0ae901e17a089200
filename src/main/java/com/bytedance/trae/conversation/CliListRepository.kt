package com.bytedance.trae.conversation

import com.bytedance.trae.conversation.devices.MobileDevice
import com.bytedance.trae.conversation.devices.toMobileDeviceOrNull
import com.bytedance.trae.im.service.Cli

fun mapDiscoverableDevices(clis: List<Cli>): List<MobileDevice> {
    val seenIds = mutableSetOf<String>()
    return clis.mapNotNull { cli ->
        val id = cli.id?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
        if (!seenIds.add(id)) return@mapNotNull null
        cli.toMobileDeviceOrNull(isAuthenticated = !cli.registeredAt.isNullOrBlank())
    }
}
