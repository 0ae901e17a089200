// Stand-in for the account (passport) SDK's account core: the signed-in account is the passport session the
// network layer keeps (with the user ids of the answer that opened it); account events go to the listeners;
// the account settings are the JSON kept in the "account_sdk_settings" preferences.
package com.bytedance.sdk.account.impl

import android.content.Context
import com.bytedance.sdk.account.api.BDAccountEvent
import com.bytedance.sdk.account.api.BDAccountEventListener
import com.bytedance.sdk.account.api.IBDAccount
import com.bytedance.sdk.account.platform.api.IAccountSettingsService
import com.ss.android.account.TTAccountInit
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

object BDAccountDelegateInner : IBDAccount {
    private val listeners = CopyOnWriteArrayList<BDAccountEventListener>()

    override fun isLogin(): Boolean = AccountNetwork.sessionKey != null

    override fun getUserId(): Long = AccountNetwork.userId?.toLongOrNull() ?: 0L

    override fun getSecUserId(): String? = AccountNetwork.secUserId

    override fun addListener(listener: BDAccountEventListener) {
        listeners.addIfAbsent(listener)
    }

    override fun removeListener(listener: BDAccountEventListener) {
        listeners.remove(listener)
    }

    /** Tells the listeners the passport session was opened (0) or dropped (1). */
    internal fun dispatch(type: Int) {
        listeners.forEach { it.onReceiveAccountEvent(BDAccountEvent(type)) }
    }

    @JvmStatic
    @JvmOverloads
    fun instance(context: Context? = null): IBDAccount = this

    @Volatile
    private var settings: Pair<String, JSONObject>? = null

    /** The stored account settings; the same object until they change. */
    @JvmStatic
    fun getSettingsInstance(context: Context?): IAccountSettingsService = IAccountSettingsService {
        val text = (context ?: TTAccountInit.getConfigMayNull()?.applicationContext)
            ?.getSharedPreferences("account_sdk_settings", 0)
            ?.getString("account_settings_config", null)
        settings?.takeIf { it.first == text }?.second
            ?: text?.let { runCatching { JSONObject(it) }.getOrNull() }?.also { settings = text to it }
    }
}
