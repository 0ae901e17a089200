/*
 * Routes the base adapter's two quick-auth hooks to two separate account API calls: the full login
 * forwards the provider app id, while the login-only path goes to quickAuthLoginOnly without one.
 */
package com.bytedance.sdk.account.platform

import android.content.Context
import com.bytedance.sdk.account.api.callback.LoginByTicketCallback

abstract class OnekeyLoginAdapter : OneKeyLoginBaseAdapter {

    constructor(context: Context) : super(context)

    constructor(context: Context, loginOnly: Boolean) : super(context, loginOnly)

    override fun doQuickAuthLogin(token: String?, from: String?, providerAppId: String?, extendInfo: MutableMap<String, String>?, callback: LoginByTicketCallback?) {
        accountAPI.quickAuthlogin(token, from, providerAppId, extendInfo, callback)
    }

    override fun doQuickAuthLoginOnly(token: String?, from: String?, extendInfo: MutableMap<String, String>?, callback: LoginByTicketCallback?) {
        // No provider app id is forwarded here, unlike doQuickAuthLogin.
        accountAPI.quickAuthLoginOnly(token, from, extendInfo, callback)
    }

}
