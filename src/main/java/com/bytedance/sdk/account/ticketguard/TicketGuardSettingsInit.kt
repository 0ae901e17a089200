/*
 * Feeds the account SDK's settings into TicketGuardSettings. initTicketGuardSettings runs doInit
 * at most once, using a volatile flag checked before and inside a lock. doInit pushes the current
 * bd_ticket_guard_config object, installs an on-demand getter for it, and wires each tunable to a
 * provider backed by TokenGuardSettingManager. onAccountSettingsUpdate can be called again after
 * settings change to push the fresh object, and it uses the same lock as init.
 */
package com.bytedance.sdk.account.ticketguard

import com.bytedance.android.sdk.bdticketguard.setting.TicketGuardSettings
import com.bytedance.sdk.account.impl.BDAccountDelegateInner
import com.bytedance.sdk.account.log.AccountLog
import com.bytedance.sdk.account.platform.api.IAccountSettingsService
import com.ss.android.account.TTAccountInit
import org.json.JSONObject

/**
 * TicketGuard Settings 初始化
 */
internal object TicketGuardSettingsInit {

    private const val SETTING_KEY = "bd_ticket_guard_config"

    /**
     * Volatile so the unlocked check in initTicketGuardSettings sees a write made under the lock
     * by another thread.
     */
    @Volatile
    private var isInitialized = false

    /**
     * 从 bd-account-sdk 的 Account Config 中获取 BDTicketGuard 的配置信息并更新
     */
    fun initTicketGuardSettings() {
        if (isInitialized) return
        synchronized(this) {
            if (!isInitialized) {
                doInit()
                // Set only after doInit returns, so if doInit throws, the flag stays false and a
                // later call retries.
                isInitialized = true
            }
        }
    }

    fun updateTicketGuardSettings(settings: JSONObject?) {
        TicketGuardSettings.updateSettings(settings)
    }

    fun getTicketGuardSettings(): JSONObject? {
        // Returns null when there is no account config, no application context, no settings
        // config, or no object under the key, since optJSONObject yields null when the key is
        // missing or holds a non-object.
        TTAccountInit.getConfigMayNull()?.applicationContext?.let {
            val settingsInstance: IAccountSettingsService = BDAccountDelegateInner.getSettingsInstance(it)
            return settingsInstance.accountSettingsConfig?.optJSONObject(SETTING_KEY)
        }
        return null
    }

    fun onAccountSettingsUpdate() {
        // This is the same monitor as the init lock, and because JVM monitors are reentrant, the
        // call from doInit inside that lock does not deadlock.
        synchronized(this) {
            TTAccountInit.getConfigMayNull()?.applicationContext?.let {
                val settingsInstance: IAccountSettingsService = BDAccountDelegateInner.getSettingsInstance(it)
                // With no config, context or settings config, updateSettings is not called at all.
                // A missing key still passes null on to it.
                settingsInstance.accountSettingsConfig?.let {
                    val settings = it.optJSONObject(SETTING_KEY)
                    AccountLog.i("TicketGuardSettingsInit", "AccountSettingsPatchUpdate onAccountSettingsUpdate, settings changed: $settings")
                    updateTicketGuardSettings(settings)
                }
            }
        }
    }

    private fun doInit() {
        AccountLog.i("TicketGuardSettingsInit", "doInit start")
        // Pushes the current object once, before the getter and providers below are installed.
        onAccountSettingsUpdate()// 先主动拉取一次

        TicketGuardSettings.apply {

            // Each time it is invoked, the lambda re-reads the account settings rather than
            // reusing the snapshot pushed above.
            settingsGetter = { getTicketGuardSettings() }

            // These values are not read here. Each provide lambda calls TokenGuardSettingManager
            // only when it is itself invoked.
            enableTeePubKeyHeaderPathPrefix = provide { TokenGuardSettingManager.getEnableTeePubKeyHeaderPathsPrefix() }

            remoteErrorCriticalPaths = provide { TokenGuardSettingManager.getRemoteErrorCriticalPaths() }

            attestSignMinRefreshInterval = provide { TokenGuardSettingManager.getAttestSignMinRefreshInterval() }

            staticSignExpireTime = provide { TokenGuardSettingManager.getStaticSignExpireTimeSeconds() }

            staticSignRefreshThreshold = provide { TokenGuardSettingManager.getStaticSignRefreshThresholdSeconds() }

            enableStaticSignFeedReadyOpt = provide { TokenGuardSettingManager.enableStaticSignFeedReadyOpt() }

            enableLegacyTicketGuardMonitor = provide { TokenGuardSettingManager.isEnableLegacyTicketGuardMonitor() }

            enableRemoteErrorMonitor = provide { TokenGuardSettingManager.isEnableRemoteErrorMonitor() }

            enableRemoteErrorMonitorWhenNoToken = provide { TokenGuardSettingManager.isEnableRemoteErrorMonitorWhenNoToken() }

            enableClientDataExtraInfo = provide { TokenGuardSettingManager.isEnableClientDataExtraInfo() }

            _enableEcdhOpt = provide { TokenGuardSettingManager.isEnableEcdhOpt() }

            _reeAbGroup = provide { TokenGuardSettingManager.getReeAbGroup() }

            _disableDefaultServerCert = provide { TokenGuardSettingManager.isDisableDefaultServerCert() }

            _enableTicketGuardKeyStorageRetry = provide { TokenGuardSettingManager.isEnableTicketGuardKeyStorageRetry() }

            enableReeRegenerateOnLoadFailure = provide { TokenGuardSettingManager.isEnableReeRegenerateOnLoadFailure() }

            _enableReeInitOpt = provide { TokenGuardSettingManager.isEnableReeInitOpt() }
        }
    }
}
