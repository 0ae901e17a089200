// Stand-in for the account (passport) SDK's sec-user-id guard settings: whether the guard is on and which paths it guards,
// read from the "sec_user_id_guard_config" object of the account settings (off when absent).
package com.bytedance.sdk.account.ticketguard

import com.bytedance.sdk.account.impl.BDAccountDelegateInner
import org.json.JSONObject

object SecUserIdGuardSettingManager {
    private fun config(): JSONObject? =
        BDAccountDelegateInner.getSettingsInstance(null).accountSettingsConfig?.optJSONObject("sec_user_id_guard_config")

    @JvmStatic
    fun isEnable(): Boolean = config()?.optBoolean("enable", false) ?: false

    @JvmStatic
    fun isPathNeedGuard(path: String?): Boolean {
        val paths = config()?.optJSONArray("guard_paths") ?: return false
        return path != null && (0 until paths.length()).any { paths.optString(it) == path }
    }
}
