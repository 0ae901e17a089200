/*
 * Answers the login service interface from the stored session. Account info and the token come
 * from TraeAuthStorage, listener registration goes to AccountHelper, and logout clears the local
 * session and the passport session before broadcasting.
 */
package com.bytedance.trae.login.service

import com.bytedance.sdk.account.api.BDAccountDelegate
import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.login.api.AccountInfo
import com.bytedance.trae.login.api.AccountStatus
import com.bytedance.trae.login.api.AccountType
import com.bytedance.trae.login.api.IAccountCallback
import com.bytedance.trae.login.api.IAccountStatusListener
import com.bytedance.trae.login.api.ILoginService
import com.bytedance.trae.login.api.LoginPlatformConstants
import com.bytedance.trae.login.traeauth.TraeAuthStorage

/** The login module's service: the signed-in account is the stored session and its user info. */
class LoginServiceImpl : ILoginService {
    override fun getAccountInfo(): AccountInfo {
        // Signed in means both stored user info and a non-empty JWT; missing either returns an
        // empty account of type UNKNOWN.
        val user = TraeAuthStorage.getUserInfo()?.takeIf { TraeAuthStorage.getJwtToken().isNotEmpty() }
            ?: return AccountInfo("", AccountType.UNKNOWN, "", "", "")
        val platform = TraeAuthStorage.getLoginPlatform()
        // The stored platform picks the type; any other value, including an empty one, maps to
        // TOC.
        val type = when (platform) {
            LoginPlatformConstants.BYTECLOUD -> AccountType.BYTEDANCE
            LoginPlatformConstants.ENTERPRISE -> AccountType.TOB
            else -> AccountType.TOC
        }
        return AccountInfo(user.userId, type, user.tenantId, user.tenantName, user.email, platform, user.screenName, user.avatarUrl, "", 0)
    }

    override fun getXTToken(): String = TraeAuthStorage.getJwtToken()

    override fun registerAccountStatusChangeListener(listener: IAccountStatusListener, notifyCurrentStatus: Boolean) {
        AccountHelper.addListener(listener)
        if (notifyCurrentStatus) {
            // The state comes from the stored session, not from AccountHelper.lastStatus, so it
            // reflects the JWT and user info on disk right now.
            val status = if (getAccountInfo().isLogin) AccountStatus.LOGGED_IN else AccountStatus.LOGGED_OUT
            listener.onAccountStatusChanged(status, "")
        }
    }

    override fun unregisterAccountStatusChangeListener(listener: IAccountStatusListener) {
        AccountHelper.removeListener(listener)
    }

    override fun logout(force: Boolean, callback: IAccountCallback?, reason: String?) {
        // Local tokens are removed before the broadcast, so a listener reacting to LOGGED_OUT
        // already finds no JWT. The callback gets the reason as its message.
        TraeAuthStorage.clearSession()
        BDAccountDelegate.instance(AppHost.application).clearSession()
        AccountHelper.loginStatusChanged(AccountStatus.LOGGED_OUT, reason.orEmpty(), null)
        callback?.onSuccess(null, reason, null)
    }
}
