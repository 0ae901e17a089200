/*
 * Builds the settings entry view model for Android's ViewModelProvider. It creates a notification
 * repository over the shared HTTP client and host info. It also decides from the app host's build
 * flags whether the debug menu is shown.
 */
package com.bytedance.trae.kmp.home.setting.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.kmp.home.setting.account.data.AccountRepository
import com.bytedance.trae.kmp.home.setting.data.DefaultNotificationRepository
import com.bytedance.trae.kmp.home.setting.viewmodel.SettingsEntryViewModel
import com.bytedance.trae.kmp.host.KmpHostEnvironment
import com.bytedance.trae.kmp.host.KmpHostInfo
import com.bytedance.trae.kmp.network.AndroidKmpHttpClientFactory
import com.bytedance.trae.network.DebugSettings

class SettingsViewModelFactory(
    private val accountRepository: AccountRepository,
    private val hostInfo: KmpHostInfo =
        KmpHostEnvironment,
) : ViewModelProvider.Factory {
    /**
     * create ignores modelClass and always returns a SettingsEntryViewModel, so this factory suits
     * only requests for that type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A fresh notification repository is made on every create call, while the account
        // repository passed to the constructor is shared.
        val notificationRepository =
            DefaultNotificationRepository(
                AndroidKmpHttpClientFactory.get(),
                hostInfo,
            )
        // The debug menu shows when any one holds: a debug build, a test channel, or a build
        // channel equal to "inhouse" (case-sensitive).
        return SettingsEntryViewModel(
            accountRepository = accountRepository,
            notificationRepository = notificationRepository,
            ppeEnv = DebugSettings.ppeEnv,
            hostInfo = hostInfo,
            showDebugMenu =
                AppHost.isDebug() ||
                    AppHost.isTestChannel ||
                    AppHost.buildChannel == BUILD_CHANNEL_INHOUSE,
        ) as T
    }

    private companion object {
        const val BUILD_CHANNEL_INHOUSE = "inhouse"
    }
}
