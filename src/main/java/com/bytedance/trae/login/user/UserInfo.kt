/*
 * Converts the user between the fetched answer, the stored JSON string and the in-app value. from
 * fills missing fields with "", and toJson and fromJson share the same snake_case keys, so a
 * stored user reads back equal.
 */
package com.bytedance.trae.login.user

import org.json.JSONObject

/** The signed-in user as the app keeps it with the session. */
data class UserInfo(
    val userId: String,
    val screenName: String,
    val avatarUrl: String,
    val email: String,
    val tenantId: String,
    val tenantName: String,
) {
    fun toJson(): String = JSONObject()
        .put("user_id", userId).put("screen_name", screenName).put("avatar_url", avatarUrl)
        .put("email", email).put("tenant_id", tenantId).put("tenant_name", tenantName).toString()

    companion object {
        fun from(result: UserInfoFetcher.UserInfoResult) = UserInfo(
            userId = result.userId.orEmpty(),
            screenName = result.screenName.orEmpty(),
            avatarUrl = result.avatarUrl.orEmpty(),
            email = result.email.orEmpty(),
            tenantId = result.tenantId.orEmpty(),
            tenantName = result.tenantName.orEmpty(),
        )

        // optString gives "" for a missing key, so JSON lacking some keys still yields a UserInfo
        // with those fields empty.
        fun fromJson(json: String): UserInfo = JSONObject(json).let {
            UserInfo(
                it.optString("user_id"), it.optString("screen_name"), it.optString("avatar_url"),
                it.optString("email"), it.optString("tenant_id"), it.optString("tenant_name"),
            )
        }
    }
}
