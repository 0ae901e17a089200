// Stand-in for the account (passport) SDK's third-party platform API: posts the platform's auth code or access token
// to the passport host to sign in, bind or read the platform profile, and hands the answer to the callback on the main thread.
package com.bytedance.sdk.account.impl

import android.os.Handler
import android.os.Looper
import com.bytedance.sdk.account.CommonCallBack
import com.bytedance.sdk.account.api.call.BaseApiResponse
import com.bytedance.sdk.account.api.call.UserApiResponse
import com.bytedance.sdk.account.information.method.oauth_profile.OauthProfileCallback
import com.bytedance.sdk.account.information.method.oauth_profile.OauthProfileResponse
import org.json.JSONObject

class BDAccountPlatformImpl private constructor() {
    fun ssoWithAuthCodeLogin(platformId: String?, platform: String?, code: String?, expiresIn: Long, extend: Map<String, String>?, callback: CommonCallBack<UserApiResponse>?) =
        user(LOGIN, params(platformId, platform, extend, "code" to code), callback)

    fun ssoWithAuthCodeBindMobileLogin(
        platformId: String?, platform: String?, code: String?, profileKey: String?, needMobile: Boolean, changeBind: Boolean,
        extend: Map<String, String>?, callback: CommonCallBack<UserApiResponse>?,
    ) = user(LOGIN, params(platformId, platform, extend, "code" to code, "profile_key" to profileKey,
        "need_mobile" to flag(needMobile), "change_bind" to flag(changeBind)), callback)

    fun ssoWithAccessTokenLogin(platformId: String?, platform: String?, token: String?, expiresIn: Long, extend: Map<String, String>?, callback: CommonCallBack<UserApiResponse>?) =
        ssoWithAccessTokenLogin(platformId, platform, token, null, expiresIn, extend, callback)

    fun ssoWithAccessTokenLogin(
        platformId: String?, platform: String?, token: String?, secret: String?, expiresIn: Long, extend: Map<String, String>?, callback: CommonCallBack<UserApiResponse>?,
    ) = user(LOGIN, params(platformId, platform, extend, "access_token" to token, "access_token_secret" to secret, "expires_in" to expiresIn.toString()), callback)

    fun shareLogin(code: String?, platformId: String?, platform: String?, extend: Map<String, String>?, callback: CommonCallBack<UserApiResponse>?) =
        user(LOGIN, params(platformId, platform, extend, "code" to code, "share_login" to "1"), callback)

    fun ssoWithAuthCodeBind(platformId: String?, platform: String?, code: String?, expiresIn: Long, extend: Map<String, String>?, callback: CommonCallBack<UserApiResponse>?) =
        user(BIND, params(platformId, platform, extend, "code" to code), callback)

    fun bindWithMobile(
        platformId: String?, platform: String?, code: String?, accessToken: String?, secret: String?, openId: String?, mobile: String?,
        expiresIn: Long, smsCode: String?, profileKey: String?, extend: Map<String, String>?, callback: CommonCallBack<UserApiResponse>?,
    ) = user(BIND, params(platformId, platform, extend, "code" to code, "access_token" to accessToken, "access_token_secret" to secret,
        "openid" to openId, "mobile" to mobile, "sms_code" to smsCode, "profile_key" to profileKey, "bind_mobile" to "1"), callback)

    fun ssoWithAccessTokenBind(platformId: String?, platform: String?, token: String?, expiresIn: Long, extend: Map<String, String>?, callback: CommonCallBack<UserApiResponse>?) =
        ssoWithAccessTokenBind(platformId, platform, token, null, expiresIn, extend, callback)

    fun ssoWithAccessTokenBind(
        platformId: String?, platform: String?, token: String?, secret: String?, expiresIn: Long, extend: Map<String, String>?, callback: CommonCallBack<UserApiResponse>?,
    ) = user(BIND, params(platformId, platform, extend, "access_token" to token, "access_token_secret" to secret), callback)

    fun getOauthProfileByCode(platformId: String?, platform: String?, code: String?, expiresIn: Long, extend: Map<String, String>?, callback: OauthProfileCallback?) =
        send(PROFILE, params(platformId, platform, extend, "code" to code), callback) { json, failure -> OauthProfileResponse.from(json, failure) }

    fun getOauthProfileByAccessToken(platformId: String?, platform: String?, token: String?, expiresIn: Long, extend: Map<String, String>?, callback: OauthProfileCallback?) =
        getOauthProfileByAccessToken(platformId, platform, token, null, expiresIn, extend, callback)

    fun getOauthProfileByAccessToken(
        platformId: String?, platform: String?, token: String?, secret: String?, expiresIn: Long, extend: Map<String, String>?, callback: OauthProfileCallback?,
    ) = send(PROFILE, params(platformId, platform, extend, "access_token" to token, "access_token_secret" to secret), callback) { json, failure ->
        OauthProfileResponse.from(json, failure)
    }

    private fun flag(on: Boolean) = if (on) "1" else "0"

    private fun params(platformId: String?, platform: String?, extend: Map<String, String>?, vararg values: Pair<String, String?>) =
        mapOf("platform_app_id" to platformId, "platform" to platform) + values + extend.orEmpty()

    private fun user(path: String, params: Map<String, String?>, callback: CommonCallBack<UserApiResponse>?) =
        send(path, params, callback) { json, failure -> UserApiResponse.from(json, failure) }

    private fun <T : BaseApiResponse> send(path: String, params: Map<String, String?>, callback: CommonCallBack<T>?, answer: (JSONObject?, Throwable?) -> T) {
        AccountNetwork.post(path, params) { json, failure ->
            val response = answer(json, failure)
            Handler(Looper.getMainLooper()).post { if (callback?.isCancelled == false) callback.onResponse(response) }
        }
    }

    companion object {
        const val LOGIN = "/passport/platform/login/"
        const val BIND = "/passport/platform/bind/"
        const val PROFILE = "/passport/platform/profile/"
        private val INSTANCE = BDAccountPlatformImpl()

        @JvmStatic
        fun instance(): BDAccountPlatformImpl = INSTANCE
    }
}
