/*
 * Declares an account store that publishes its current AccountState as a StateFlow, accepts
 * platform account snapshots through two entry points, refreshes root data in a suspending call
 * and is released with close.
 */
package com.bytedance.trae.kmp.home.setting.account.data

import com.bytedance.trae.kmp.home.setting.account.model.AccountState
import com.bytedance.trae.kmp.home.setting.account.model.PlatformAccountSnapshot

import kotlinx.coroutines.flow.StateFlow

interface AccountRepository {
    val state: StateFlow<AccountState>

    fun syncPlatformSnapshot(snapshot: PlatformAccountSnapshot)
    fun replacePlatformProfile(snapshot: PlatformAccountSnapshot)
    suspend fun refreshRootData()
    fun close()
}
