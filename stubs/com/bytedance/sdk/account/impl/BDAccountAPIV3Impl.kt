// Stand-in for the account (passport) SDK's sign-in calls: posts to the passport host and hands the answer to the callback
// (the carrier one-tap sign-ins on the main thread).
package com.bytedance.sdk.account.impl

import android.os.Handler
import android.os.Looper
import com.bytedance.sdk.account.api.call.UserApiResponse
import com.bytedance.sdk.account.api.callback.LoginByTicketCallback
import com.bytedance.sdk.account.mobile.thread.call.RecentOneLoginCallback

class BDAccountAPIV3Impl private constructor() {
    /** Signs in again as the account [secUserId] last signed in on this device. */
    fun recentOneLogin(
        secUserId: String,
        trustDevice: Boolean,
        extras: Map<String, String>?,
        lastLoginWay: Int,
        lastLoginTime: Long,
        lastLoginPlatform: String?,
        callback: RecentOneLoginCallback,
    ) {
        val params = mutableMapOf<String, String?>(
            "sec_user_id" to secUserId,
            "trust_device" to if (trustDevice) "1" else "0",
            "last_login_way" to lastLoginWay.toString(),
            "last_login_time" to lastLoginTime.toString(),
            "last_login_platform" to lastLoginPlatform,
        )
        extras?.let { params.putAll(it) }
        AccountNetwork.post("/passport/user/recent_one_login/", params) { json, failure ->
            val response = UserApiResponse.from(json, failure)
            if (response.success) callback.onSuccess(response) else callback.onError(response, response.error)
        }
    }

    fun quickAuthLoginWithMaskMobile(token: String?, from: String?, providerAppId: String?, loginOnly: Boolean, extendInfo: Map<String, String>?, callback: LoginByTicketCallback?) =
        quickAuth(token, from, providerAppId, loginOnly, true, extendInfo, callback)

    fun quickAuthlogin(token: String?, from: String?, providerAppId: String?, extendInfo: Map<String, String>?, callback: LoginByTicketCallback?) =
        quickAuth(token, from, providerAppId, false, false, extendInfo, callback)

    fun quickAuthLoginOnly(token: String?, from: String?, extendInfo: Map<String, String>?, callback: LoginByTicketCallback?) =
        quickAuth(token, from, null, true, false, extendInfo, callback)

    /** Signs in with the carrier's one-tap [token] (it stands for the carrier's phone number), registering a new account unless [loginOnly]. */
    private fun quickAuth(
        token: String?, from: String?, providerAppId: String?, loginOnly: Boolean, mask: Boolean, extendInfo: Map<String, String>?, callback: LoginByTicketCallback?,
    ) {
        val params = mutableMapOf("token" to token, "from" to from, "provider_app_id" to providerAppId, "login_only" to if (loginOnly) "1" else "0",
            "mask_mobile" to if (mask) "1" else "0")
        extendInfo?.let { params.putAll(it) }
        AccountNetwork.post("/passport/mobile/quick_auth_login/", params) { json, failure ->
            val response = UserApiResponse.from(json, failure)
            Handler(Looper.getMainLooper()).post { if (callback?.isCancelled == false) callback.onResponse(response) }
        }
    }

    companion object {
        private val INSTANCE = BDAccountAPIV3Impl()

        @JvmStatic
        fun instance(): BDAccountAPIV3Impl = INSTANCE
    }
}
