/*
 * Turns a logged-in AccountInfo into a PlatformAccountSnapshot by copying its identity, contact
 * and tenant fields and deriving an account kind. The display name and avatar default to the
 * account's own values, but a caller can override them.
 */
package com.bytedance.trae.kmp.home.setting.platform

import com.bytedance.trae.kmp.home.setting.account.model.AccountKind
import com.bytedance.trae.kmp.home.setting.account.model.PlatformAccountSnapshot
import com.bytedance.trae.login.api.AccountInfo
import com.bytedance.trae.login.api.AccountType

internal object AndroidAccountSnapshotMapper {
    fun map(
        account: AccountInfo,
        displayName: String = account.screenName,
        avatarUrl: String = account.avatarUrl
    ): PlatformAccountSnapshot {
        // Throws IllegalArgumentException when the account is logged out or its user id is blank.
        require(account.isLogin && account.userId.isNotBlank())
        return PlatformAccountSnapshot(
            accountId = account.userId,
            accountKind = when {
                // Account type is checked before login platform, so a TOB account on the bytecloud
                // platform still maps to Enterprise.
                account.accountType == AccountType.TOB -> AccountKind.Enterprise
                account.loginPlatform == "bytecloud" -> AccountKind.ByteCloud
                else -> AccountKind.PublicCloud
            },
            displayName = displayName,
            avatarUrl = avatarUrl,
            emailDisplay = account.email,
            phoneDisplay = account.phoneNumber,
            tenantId = account.tenantId,
            tenantName = account.tenantName,
            productType = account.productType
        )
    }
}
