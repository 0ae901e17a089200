/*
 * Signs a user in through the third-party app's authorization. The SDK hands back an authorization
 * code, which is posted with the platform name to the passport's auth-login path. A successful
 * passport answer stores the new-account flag and hands over to TraeAuthManager, whose outcome
 * drives the LOGGED_IN broadcast and the caller's callback. The SDK, the passport and the session
 * chain all report their failures through fail, which fills only the platform, code, message and
 * profile key.
 */
package com.bytedance.trae.login.service

import android.app.Activity
import com.bytedance.sdk.account.api.call.AbsApiCall
import com.bytedance.sdk.account.api.response.CommonRequestResponse
import com.bytedance.sdk.account.impl.CommonRequestImpl
import com.bytedance.sdk.account.platform.douyin.BaseDouyinEntryActivity
import com.bytedance.trae.login.DouyinEntryActivity
import com.bytedance.trae.login.api.AccountStatus
import com.bytedance.trae.login.api.IAccountCallback
import com.bytedance.trae.login.api.IDouyinLoginService
import com.bytedance.trae.login.api.LoginPlatform
import com.bytedance.trae.login.flow.LoginMethod
import com.bytedance.trae.login.flow.MainlandLoginEventContextResolver
import com.bytedance.trae.login.traeauth.TraeAuthConfig
import com.bytedance.trae.login.traeauth.TraeAuthManager

/** Douyin sign-in: Douyin's authorization code signs in to the passport, which then becomes the app session. */
class DouyinLoginServiceImpl : IDouyinLoginService {
    private companion object {
        const val AUTH_LOGIN_PATH = "/passport/auth/login/"
        const val PLATFORM = "douyin"
    }

    override fun authorize(activity: Activity, callback: IAccountCallback, authFrom: String?) {
        BaseDouyinEntryActivity.authorize(activity, DouyinEntryActivity::class.java, TraeAuthConfig.clientId) { code, errorCode, errorMsg ->
            if (code.isNullOrEmpty()) {
                // The SDK gave no code, so its own error code and message go to the caller, with
                // no profile key.
                fail(callback, errorCode, errorMsg, null)
                return@authorize
            }
            val params = mapOf("platform" to PLATFORM, "code" to code, "auth_from" to authFrom)
            CommonRequestImpl.instance().doCommonPostRequestPath(AUTH_LOGIN_PATH, params, object : AbsApiCall<CommonRequestResponse>() {
                override fun onResponse(response: CommonRequestResponse) {
                    if (!response.success) {
                        // A Douyin account with no phone yet: the passport names the profile to bind.
                        val profileKey = response.result?.optJSONObject("data")?.optString("profile_key")?.takeIf { it.isNotEmpty() }
                        // The passport's error code and message go to the caller together with the
                        // profile key, which is null when the answer lacks it or it is empty.
                        fail(callback, response.error, response.errorMsg, profileKey)
                        return
                    }
                    // Only an explicit true counts as a new account; a missing data object or flag
                    // reads as false. The flag is stored before the session chain starts, and this
                    // captured value is what onSuccess and the device-limit extras carry.
                    val isNewUser = response.data?.optBoolean("new_user") == true
                    AccountHelper.setIsNewUser(isNewUser)
                    TraeAuthManager.onPassportLoginSuccess(
                        loginType = LoginMethod.DOUYIN.funnelPlatform,
                        callback = object : TraeAuthManager.TraeAuthCallback {
                            override fun onSuccess() {
                                // The broadcast comes before the caller's onSuccess, so listeners
                                // and the token refresh reset see the sign-in first.
                                AccountHelper.loginStatusChanged(AccountStatus.LOGGED_IN, "", LoginPlatform.DOUYIN)
                                callback.onSuccess(LoginPlatform.DOUYIN, null, isNewUser)
                            }

                            // The chain reports string codes; one that does not parse as an
                            // integer becomes -1. For example "401" passes as 401, "network" as
                            // -1.
                            override fun onFailure(errorCode: String?, errorMsg: String?) =
                                fail(callback, errorCode?.toIntOrNull() ?: -1, errorMsg, null)

                            // The device-limit token is passed on unchanged, with the new-account
                            // flag as the is_new_user extra.
                            override fun deviceOverLimit(token: String?) =
                                callback.onDeviceOverLimit(token, mapOf("is_new_user" to isNewUser))
                        },
                        eventContext = MainlandLoginEventContextResolver.from(LoginMethod.DOUYIN),
                    )
                }
            })
        }
    }

    /**
     * Every other onFailed argument is null on this path.
     */
    private fun fail(callback: IAccountCallback, errorCode: Int, errorMsg: String?, profileKey: String?) {
        callback.onFailed(LoginPlatform.DOUYIN, errorCode, errorMsg, null, null, profileKey, null, null, null)
    }
}
