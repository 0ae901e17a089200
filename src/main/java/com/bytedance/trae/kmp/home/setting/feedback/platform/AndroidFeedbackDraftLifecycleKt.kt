/*
 * Builds a FeedbackAccount from the login service's account info and token.
 */
package com.bytedance.trae.kmp.home.setting.feedback.platform

import com.bytedance.trae.kmp.home.setting.feedback.FeedbackAccount
import com.bytedance.trae.login.api.AccountType
import com.bytedance.trae.login.api.ILoginService

internal fun ILoginService.feedbackAccount(): FeedbackAccount =
    FeedbackAccount(
        accountType = when (accountInfo.accountType) {
            // Every account type other than TOB and BYTEDANCE, including any added later, falls
            // through to "public_cloud".
            AccountType.TOB -> "enterprise"
            AccountType.BYTEDANCE -> "bytecloud"
            else -> "public_cloud"
        },
        userId = accountInfo.userId,
        tenantId = accountInfo.tenantId,
        enterpriseToken = getXTToken(),
        email = accountInfo.email,
        tenantName = accountInfo.tenantName
    )
