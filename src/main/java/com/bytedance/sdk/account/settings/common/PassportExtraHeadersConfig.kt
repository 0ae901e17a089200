/*
 * Keeps the passport extra-header settings in step with the shared config read through
 * CommonConfigManager. Every public getter first runs checkAndUpdateSettings, which compares the
 * current handle_passport_extra_header object with the cached one. When they differ, it reloads
 * the enable flag, the three header lists, the backup strategy and the SP-check timeout, falling
 * back to the constants when a key or the whole object is missing. Callers never trigger a refresh
 * themselves, because reading any property picks up a changed config.
 */
package com.bytedance.sdk.account.settings.common

import com.bytedance.sdk.account.log.AccountLog
import com.bytedance.sdk.account.utils.SettingsListEntity
import org.json.JSONObject

/**
 * 处理 Passport Extra Headers 配置项
 * 包括对头的保存逻辑处理；特殊clear逻辑处理。
 */
object PassportExtraHeadersConfig {

    private const val TAG = "PassportExtraHeadersCon"
    private const val KEY_CONFIG = "handle_passport_extra_header"

    private const val KEY_ENABLE = "enable"
    private const val KEY_SAVE_HEADERS = "save_headers"

    private const val KEY_DEPRECATE_HEADERS = "deprecate_headers"
    private const val KEY_LOGOUT_CLEAR_HEADERS = "logout_clear_headers"
    private const val KEY_BACKUP_STRATEGY = "backup_strategy_v2"
    private const val PEY_DELAY_CHECK_SP_TIMEOUT = "delay_check_sp_timeout"

    private const val DEFAULT_ENABLE = true
    private const val DEFAULT_BACKUP_STRATEGY = 1
    private const val DEFAULT_DELAY_CHECK_SP_TIMEOUT = 4000L
    const val KEY_X_TT_TOKEN_SUPPLEMENT = "x-tt-token-supplement"
    const val KEY_SESSION_TLB_TAG = "session-tlb-tag"
    const val KEY_TOKEN_TLB_TAG = "token-tlb-tag"
    const val KEY_TICKET_GUARD_SIGN = "bd-ticket-guard-key-sign"

    /**
     * The last config object applied; it is null both before the first read and when the config
     * holds no such object.
     */
    private var cacheSetting: JSONObject? = null

    /**  当前setting是否开启，开启后passport会处理 extra headers **/
    var enable: Boolean = DEFAULT_ENABLE
        get() {
            checkAndUpdateSettings()
            return field
        }

    //保活头
    val saveHeaders = SettingsListEntity<String>(null,
        mutableSetOf(
            KEY_X_TT_TOKEN_SUPPLEMENT,
            KEY_SESSION_TLB_TAG,
            KEY_TOKEN_TLB_TAG,
            KEY_TICKET_GUARD_SIGN,
        ),
        true)
        get() {
            checkAndUpdateSettings()
            return field
        }

    //废弃以前的头
    val deprecatedHeaders =  SettingsListEntity<String>(null, true)
        get() {
            checkAndUpdateSettings()
            return field
        }

    // withLogout 进行logout 时清理的头
    val logoutClearHeaders =  SettingsListEntity<String>(null,
        mutableSetOf(
            KEY_X_TT_TOKEN_SUPPLEMENT,
            KEY_TICKET_GUARD_SIGN,
        ),
        true)
        get() {
            checkAndUpdateSettings()
            return field
        }

    // 备份策略，默认 1
    var backupStrategy = DEFAULT_BACKUP_STRATEGY
        get() {
            checkAndUpdateSettings()
            return field
        }

    // 延迟检查 SP 的超时时间
    var delayCheckSpTimeout : Long = DEFAULT_DELAY_CHECK_SP_TIMEOUT
        get() {
            checkAndUpdateSettings()
            return field
        }

    /**
     * Re-read on every access, so each getter sees the manager's latest config.
     */
    private val config: JSONObject? get() = CommonConfigManager.getConfig()?.optJSONObject(KEY_CONFIG)

    private fun checkAndUpdateSettings(): Boolean {
        val newConfig = config
        // JSONObject does not override equals, so this is a reference check: a newly parsed object
        // with identical content still triggers a reload.
        val settingChanged = cacheSetting != newConfig
        if (settingChanged) {
            // The new object is stored before the fields because the saveHeaders,
            // deprecatedHeaders and logoutClearHeaders reads below go through their getters and
            // call this method again; with cacheSetting already set, that nested check compares
            // against the new object rather than the stale one.
            cacheSetting = newConfig
            enable = cacheSetting?.optBoolean(KEY_ENABLE, DEFAULT_ENABLE) ?: DEFAULT_ENABLE
            saveHeaders.updateSettings(cacheSetting?.optJSONArray(KEY_SAVE_HEADERS))
            deprecatedHeaders.updateSettings(cacheSetting?.optJSONArray(KEY_DEPRECATE_HEADERS))
            logoutClearHeaders.updateSettings(cacheSetting?.optJSONArray(KEY_LOGOUT_CLEAR_HEADERS))
            backupStrategy =  cacheSetting?.optInt(KEY_BACKUP_STRATEGY, DEFAULT_BACKUP_STRATEGY) ?: DEFAULT_BACKUP_STRATEGY
            delayCheckSpTimeout = cacheSetting?.optLong(PEY_DELAY_CHECK_SP_TIMEOUT, DEFAULT_DELAY_CHECK_SP_TIMEOUT) ?: DEFAULT_DELAY_CHECK_SP_TIMEOUT
            AccountLog.i(TAG, "updateSettings, $newConfig")
        }
        return settingChanged
    }
}
