/*
 * Holds account details for feedback; isEnterprise matches "enterprise" in any letter case, and
 * the optional fields default to empty strings.
 */
package com.bytedance.trae.kmp.home.setting.feedback

data class FeedbackAccount(
    val accountType: String,
    val userId: String,
    val tenantId: String = "",
    val enterpriseToken: String = "",
    val email: String = "",
    val tenantName: String = "",
) {
    val isEnterprise: Boolean
        get() = accountType.equals("enterprise", ignoreCase = true)
}
