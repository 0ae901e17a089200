/*
 * Routes the base adapter's two quick-auth hooks to the account API's masked-mobile login, so both
 * paths share one API call and differ only in the boolean argument and the provider app id.
 */
package com.bytedance.sdk.account.platform

import android.content.Context
import com.bytedance.sdk.account.api.callback.LoginByTicketCallback

abstract class OneKeyMaskMobileLoginAdapter : OneKeyLoginBaseAdapter {

    constructor(context: Context) : super(context)

    constructor(context: Context, loginOnly: Boolean) : super(context, loginOnly)

    override fun doQuickAuthLogin(token: String?, from: String?, providerAppId: String?, extendInfo: MutableMap<String, String>?, callback: LoginByTicketCallback?) {
        accountAPI.quickAuthLoginWithMaskMobile(token, from, providerAppId, false, extendInfo, callback)
    }

    override fun doQuickAuthLoginOnly(token: String?, from: String?, extendInfo: MutableMap<String, String>?, callback: LoginByTicketCallback?) {
        // The login-only path passes null for the provider app id and true for the flag the full
        // login passes as false.
        accountAPI.quickAuthLoginWithMaskMobile(token, from, null, true, extendInfo, callback)
    }

}
