// Stand-in for the account (passport) SDK's sign-in answer: the account's user info, and the details of an account pending deletion.
package com.bytedance.sdk.account.api.call

import com.bytedance.sdk.account.user.IBDAccountUserEntity
import org.json.JSONObject

class UserApiResponse() : BaseApiResponse() {
    @JvmField var userInfo: IBDAccountUserEntity? = null
    @JvmField var mCancelToken: String? = null
    @JvmField var mCancelApplyTime: Long = 0
    @JvmField var mCancelTime: Long = 0
    @JvmField var mCancelAvatarUrl: String? = null
    @JvmField var mCancelNickName: String? = null
    @JvmField var mSharkTicket: String? = null
    var profileKey: String? = null
    @JvmField var api: Int = 0

    constructor(success: Boolean, api: Int) : this() {
        this.success = success
        this.api = api
    }

    class UserInfo(json: JSONObject) : IBDAccountUserEntity {
        override val userId: String = json.optString("user_id")
        override val secUserId: String = json.optString("sec_user_id")
        override val screenName: String = json.optString("screen_name")
        override val avatarUrl: String = json.optString("avatar_url")
        override val mobile: String = json.optString("mobile")
        override val isNewUser: Boolean = json.optBoolean("new_user")
    }

    companion object {
        internal fun from(json: JSONObject?, failure: Throwable?) = UserApiResponse().apply {
            fill(json, failure)
            val data = json?.optJSONObject("data")
            if (success && data != null) userInfo = UserInfo(data)
            mCancelToken = data?.optString("cancel_token")?.takeIf { it.isNotEmpty() }
            profileKey = data?.optString("profile_key")?.takeIf { it.isNotEmpty() }
        }
    }
}
