// Stand-in for the account (passport) SDK's carrier one-tap login adapter: the carrier SDK's token result (the
// authorisation callback) goes to the passport's quick-auth login; the signed-in user, or the carrier's or the
// passport's error, goes to the host's callbacks.
package com.bytedance.sdk.account.platform

import android.content.Context
import android.os.Bundle
import com.bytedance.sdk.account.api.call.UserApiResponse
import com.bytedance.sdk.account.api.callback.LoginByTicketCallback
import com.bytedance.sdk.account.impl.BDAccountAPIV3Impl
import com.bytedance.sdk.account.platform.base.AuthorizeCallback
import com.bytedance.sdk.account.platform.base.AuthorizeErrorResponse
import com.bytedance.sdk.account.platform.base.OnekeyLoginErrorResponse
import com.bytedance.sdk.account.response.OnekeyLoginErrorExtendResponse

abstract class OneKeyLoginBaseAdapter(context: Context, private val loginOnly: Boolean) : AuthorizeCallback {
    constructor(context: Context) : this(context, false)

    protected val accountAPI: BDAccountAPIV3Impl = BDAccountAPIV3Impl.instance()

    abstract fun doQuickAuthLogin(token: String?, from: String?, providerAppId: String?, extendInfo: MutableMap<String, String>?, callback: LoginByTicketCallback?)

    abstract fun doQuickAuthLoginOnly(token: String?, from: String?, extendInfo: MutableMap<String, String>?, callback: LoginByTicketCallback?)

    abstract fun onLoginSuccess(response: UserApiResponse)

    abstract fun onLoginError(error: OnekeyLoginErrorResponse)

    override fun onSuccess(bundle: Bundle?) {
        val token = bundle?.getString("access_token")
        val from = bundle?.getString("carrier_from")
        val callback = object : LoginByTicketCallback() {
            override fun onSuccess(response: UserApiResponse?) = onLoginSuccess(response!!)

            override fun onError(response: UserApiResponse?, error: Int) = onLoginError(OnekeyLoginErrorExtendResponse().apply {
                platformErrorCode = error.toString()
                platformErrorMsg = response?.errorMsg
                apiResponse = response
            })
        }
        if (loginOnly) doQuickAuthLoginOnly(token, from, null, callback)
        else doQuickAuthLogin(token, from, bundle?.getString("carrier_app_id"), null, callback)
    }

    override fun onError(authorizeErrorResponse: AuthorizeErrorResponse?) = onLoginError(OnekeyLoginErrorResponse().apply {
        platformErrorCode = authorizeErrorResponse?.platformErrorCode
        platformErrorMsg = authorizeErrorResponse?.platformErrorMsg
    })
}
