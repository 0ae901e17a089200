// Stand-in for the account (passport) SDK's answer parsing: a failed answer's details, and the user of a sign-in answer.
package com.bytedance.sdk.account.impl

import com.bytedance.sdk.account.api.call.UserApiResponse
import com.bytedance.sdk.account.sso.ApiObj
import com.bytedance.sdk.account.user.IBDAccountUserEntity
import org.json.JSONObject

object ApiHelper {
    /** [data] is the failed answer's "data" object. */
    @JvmStatic
    fun apiError(apiObj: ApiObj, data: JSONObject?, origin: JSONObject?) {
        data ?: return
        apiObj.mError = data.optInt("error_code", -1)
        apiObj.mErrorMsg = data.optString("description")
        apiObj.mCancelApplyTime = data.optLong("cancel_apply_time")
        apiObj.mCancelTime = data.optLong("cancel_time")
        apiObj.mCancelAvatarUrl = data.optString("cancel_avatar_url").ifEmpty { null }
        apiObj.mCancelNickName = data.optString("cancel_nick_name").ifEmpty { null }
        apiObj.mCancelToken = data.optString("cancel_token").ifEmpty { null }
        apiObj.mProfileKey = data.optString("profile_key").ifEmpty { null }
        apiObj.mSharkTicket = data.optString("shark_ticket").ifEmpty { null }
    }

    object UserApiHelper {
        @JvmStatic
        fun parseUser(origin: JSONObject?, data: JSONObject?): IBDAccountUserEntity = UserApiResponse.UserInfo(data ?: JSONObject())
    }
}
