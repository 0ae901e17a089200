package com.bytedance.trae.conversation

import com.bytedance.trae.conversation.devices.MobileDevice
import com.bytedance.trae.conversation.devices.toMobileDeviceOrNull
import com.bytedance.trae.im.service.Cli
import com.bytedance.keva.Keva

fun mapDiscoverableDevices(clis: List<Cli>): List<MobileDevice> {
    val seenIds = mutableSetOf<String>()
    return clis.mapNotNull { cli ->
        val id = cli.id?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
        if (!seenIds.add(id)) return@mapNotNull null
        cli.toMobileDeviceOrNull(isAuthenticated = !cli.registeredAt.isNullOrBlank())
    }
}

/** The account's devices (CLIs): remembers the device each kind of task last ran on. */
class CliListRepository private constructor() {
    private val keva by lazy { Keva.getRepo("cli_list") }

    /** Records the device a new conversation of [cliType] ran on; a null id is not recorded. */
    fun saveCliId(cliId: String?, cliType: String) {
        if (cliId.isNullOrBlank()) return
        keva.storeString("last_cli_id_$cliType", cliId)
    }

    companion object {
        @Volatile
        private var instance: CliListRepository? = null

        @JvmStatic
        fun getInstance(): CliListRepository = instance ?: synchronized(this) {
            instance ?: CliListRepository().also { instance = it }
        }
    }
}
