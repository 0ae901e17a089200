// Stand-in for the account (passport) SDK's sign-in answer: the account's user info, and the cancel token of an account pending deletion.
package com.bytedance.sdk.account.api.call

import org.json.JSONObject

class UserApiResponse : BaseApiResponse() {
    @JvmField var userInfo: UserInfo? = null
    @JvmField var mCancelToken: String? = null

    class UserInfo(json: JSONObject) {
        val userId: String = json.optString("user_id")
        val secUserId: String = json.optString("sec_user_id")
        val screenName: String = json.optString("screen_name")
        val avatarUrl: String = json.optString("avatar_url")
        val mobile: String = json.optString("mobile")
        val isNewUser: Boolean = json.optBoolean("new_user")
    }

    companion object {
        internal fun from(json: JSONObject?, failure: Throwable?) = UserApiResponse().apply {
            fill(json, failure)
            val data = json?.optJSONObject("data")
            if (success && data != null) userInfo = UserInfo(data)
            mCancelToken = data?.optString("cancel_token")?.takeIf { it.isNotEmpty() }
        }
    }
}
