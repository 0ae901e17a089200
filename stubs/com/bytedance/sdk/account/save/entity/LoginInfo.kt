// Stand-in for the account (passport) SDK's recent-login record: the account, how it signed in (type, info: phone number or platform) and when.
package com.bytedance.sdk.account.save.entity

class LoginInfo(
    val uid: String,
    val secUid: String?,
    val type: Int,
    val info: String?,
    val time: Long,
    val screenName: String? = null,
    val avatarUrl: String? = null,
    val platformScreenName: String? = null,
    val platformAvatarUrl: String? = null,
)
