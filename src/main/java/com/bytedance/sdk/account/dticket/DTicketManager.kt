/*
 * Stores one dTicket string per sec user id in a private SharedPreferences file that is opened
 * lazily through TTAccountInit's application context.
 */
package com.bytedance.sdk.account.dticket

import android.content.Context
import android.content.SharedPreferences

import com.bytedance.sdk.account.impl.BDAccountDelegateInner
import com.ss.android.account.TTAccountInit

object DTicketManager {

    private const val TAG = "DTicketManager"

    private const val SP_NAME = "account_sdk_d_ticket"

    private var sp: SharedPreferences? = null

    /**
     * Returns null while TTAccountInit's config is missing, making saves no-ops and reads empty; a
     * null result is retried on the next call.
     */
    private fun getSp(): SharedPreferences? {
        if (sp == null) {
            sp = TTAccountInit.getConfigMayNull()?.applicationContext
                    ?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        }
        return sp
    }

    @JvmStatic
    fun saveDTicket(secUserId: String, dTicket: String) {
        if (secUserId.isEmpty()) {
            return
        }
        getSp()?.edit()?.putString(secUserId, dTicket)?.apply()
    }

    @JvmStatic
    fun getDTicket(secUserId: String? = null) : String {
        var uid = secUserId
        // A null or empty argument falls back to the current account's secUserId; if that is empty
        // too, the result is "".
        if (uid.isNullOrEmpty()) {
            uid = BDAccountDelegateInner.instance().secUserId
        }
        if (uid.isNullOrEmpty()) {
            return ""
        }
        return getSp()?.getString(uid, "") ?: ""
    }
}
