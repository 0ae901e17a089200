// Stand-in for the account (passport) SDK's token-guard settings: the sec-ts settings read from the
// ticket-guard object ("bd_ticket_guard_config") of the account settings, with defaults where it has none.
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
}
