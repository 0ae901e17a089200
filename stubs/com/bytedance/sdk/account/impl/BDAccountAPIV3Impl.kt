// Stand-in for the account (passport) SDK's sign-in calls: posts to the passport host and hands the answer to the callback.
package com.bytedance.sdk.account.impl

import com.bytedance.sdk.account.api.call.UserApiResponse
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

    companion object {
        private val INSTANCE = BDAccountAPIV3Impl()

        @JvmStatic
        fun instance(): BDAccountAPIV3Impl = INSTANCE
    }
}
