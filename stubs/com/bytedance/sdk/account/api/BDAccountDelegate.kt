// Stand-in for the account (passport) SDK's account state: the passport session of the signed-in account.
package com.bytedance.sdk.account.api

import android.content.Context
import com.bytedance.sdk.account.impl.AccountNetwork

class BDAccountDelegate private constructor() {
    /** The passport session key, or null when no account is signed in to the passport. */
    fun getSessionKey(): String? = AccountNetwork.sessionKey

    /** Signs out of the passport locally: the session is dropped. */
    fun clearSession() {
        AccountNetwork.sessionKey = null
    }

    companion object {
        private val INSTANCE = BDAccountDelegate()

        @JvmStatic
        fun instance(context: Context): BDAccountDelegate = INSTANCE
    }
}
