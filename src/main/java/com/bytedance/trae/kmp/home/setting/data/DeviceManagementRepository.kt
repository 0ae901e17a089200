/*
 * Contract exposing the device list as observable state, with suspend operations that each report
 * success as a Boolean.
 */
package com.bytedance.trae.kmp.home.setting.data

import kotlinx.coroutines.flow.StateFlow

interface DeviceManagementRepository {
    val devices: StateFlow<List<DeviceManagementDevice>>

    suspend fun refresh(): Boolean

    /**
     * Rename and delete both address a device by its cli id.
     */
    suspend fun renameDevice(
        cliId: String,
        name: String,
    ): Boolean

    suspend fun deleteDevice(cliId: String): Boolean
}
