// Stand-in for the account (passport) SDK's token-guard settings: the sec-ts settings read from the
// ticket-guard object ("bd_ticket_guard_config") of the account settings, with defaults where it has none; so are the
// switches of the ticket guard and its attest sign, and the ticket-guard SDK's settings the account SDK hands on.
package com.bytedance.sdk.account.ticketguard

import com.bytedance.sdk.account.impl.BDAccountDelegateInner
import org.json.JSONObject

object TokenGuardSettingManager {
    private fun config(): JSONObject? =
        BDAccountDelegateInner.getSettingsInstance(null).accountSettingsConfig?.optJSONObject("bd_ticket_guard_config")

    /** Seconds a stored sec-ts stays fresh; negative turns the expiry check off. */
    @JvmStatic
    fun getSecTimeRefreshWindow(): Long = config()?.optLong("sec_time_refresh_window", 3600L) ?: 3600L

    /** Fewest seconds between two checks. */
    @JvmStatic
    fun getSecTimeUpdateMinInterval(): Long = config()?.optLong("sec_time_update_min_interval", 60L) ?: 60L

    /** Seconds between periodic updates; 0 means one check only. */
    @JvmStatic
    fun getGetTimePeriodicExecuteIntervalSeconds(): Long = config()?.optLong("get_time_periodic_execute_interval", 0L) ?: 0L

    @JvmStatic
    fun getRequestSecTsOnFeedReady(): Boolean = config()?.optBoolean("request_sec_ts_on_feed_ready", false) ?: false

    /** Whether the ticket guard (token guard) runs at all; off unless the settings turn it on. */
    @JvmStatic
    fun isEnableTokenGuard(): Boolean = config()?.optBoolean("enable_token_guard", false) ?: false

    @JvmStatic
    fun isEnableAttestSign(): Boolean = config()?.optBoolean("enable_attest_sign", false) ?: false

    @JvmStatic
    fun isEnableSecTsPreRequestLazy(): Boolean = config()?.optBoolean("enable_sec_ts_pre_request_lazy", false) ?: false

    private fun paths(key: String): Set<String> =
        config()?.optJSONArray(key)?.let { list -> (0 until list.length()).map { list.optString(it) }.toSet() } ?: emptySet()

    @JvmStatic
    fun getEnableTeePubKeyHeaderPathsPrefix(): Set<String> = paths("enable_tee_pub_key_header_paths_prefix")

    @JvmStatic
    fun getRemoteErrorCriticalPaths(): Set<String> = paths("remote_error_critical_paths")

    @JvmStatic
    fun getAttestSignMinRefreshInterval(): Long = config()?.optLong("attest_sign_min_refresh_interval", 540L) ?: 540L

    @JvmStatic
    fun getStaticSignExpireTimeSeconds(): Long = config()?.optLong("static_sign_expire_time_seconds", 86400L) ?: 86400L

    @JvmStatic
    fun getStaticSignRefreshThresholdSeconds(): Long = config()?.optLong("static_sign_refresh_threshold_seconds", 600L) ?: 600L

    @JvmStatic
    fun enableStaticSignFeedReadyOpt(): Boolean = config()?.optBoolean("enable_static_sign_feed_ready_opt", false) ?: false

    @JvmStatic
    fun isEnableLegacyTicketGuardMonitor(): Boolean = config()?.optBoolean("enable_legacy_ticket_guard_monitor", true) ?: true

    @JvmStatic
    fun isEnableRemoteErrorMonitor(): Boolean = config()?.optBoolean("enable_remote_error_monitor", true) ?: true

    @JvmStatic
    fun isEnableRemoteErrorMonitorWhenNoToken(): Boolean = config()?.optBoolean("enable_remote_error_monitor_when_no_token", true) ?: true

    @JvmStatic
    fun isEnableClientDataExtraInfo(): Boolean = config()?.optBoolean("enable_client_data_extra_info", false) ?: false

    @JvmStatic
    fun isEnableEcdhOpt(): Boolean = config()?.optBoolean("enable_ecdh_opt", true) ?: true

    @JvmStatic
    fun getReeAbGroup(): String = config()?.optString("ree_ab_group", "") ?: ""

    @JvmStatic
    fun isDisableDefaultServerCert(): Boolean = config()?.optBoolean("disable_default_server_cert", false) ?: false

    @JvmStatic
    fun isEnableTicketGuardKeyStorageRetry(): Boolean = config()?.optBoolean("enable_ticket_guard_key_storage_retry", false) ?: false

    @JvmStatic
    fun isEnableReeRegenerateOnLoadFailure(): Boolean = config()?.optBoolean("enable_ree_regenerate_on_load_failure", false) ?: false

    @JvmStatic
    fun isEnableReeInitOpt(): Boolean = config()?.optBoolean("enable_ree_init_opt", false) ?: false

    /** The version of the ticket-guard settings, sent with each of its events. */
    @JvmStatic
    fun getConfigVersion(): String = config()?.optString("config_version", "") ?: ""

    /** Whether paths the server asked to sign are kept in the temporary fallback settings. */
    @JvmStatic
    fun isEnableTempFallbackConfig(): Boolean = config()?.optBoolean("enable_temp_fallback_config", false) ?: false

    /** Whether every step of a guarded request is reported. */
    @JvmStatic
    fun isEnableFullLog(): Boolean = config()?.optBoolean("enable_full_log", false) ?: false
}
