// Stand-in for the account (passport) SDK's signed-in user: ids, name, avatar and masked mobile as the passport answered them.
package com.bytedance.sdk.account.user

interface IBDAccountUserEntity {
    val userId: String
    val secUserId: String
    val screenName: String
    val avatarUrl: String
    val mobile: String
    val isNewUser: Boolean
}
