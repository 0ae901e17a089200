/*
 * Immutable value holding one account's profile and tenant fields.
 */
package com.bytedance.trae.kmp.home.setting.account.model

/**
 * 帐号快照。
 */
data class PlatformAccountSnapshot(
    val accountId: String,
    val accountKind: AccountKind,
    val displayName: String,
    val avatarUrl: String,
    val emailDisplay: String,
    val phoneDisplay: String,
    val tenantId: String,
    val tenantName: String,
    val productType: Int,
) {
    /**
     * Built fresh on each read from kind, tenant and account id only, so display fields never
     * change the key.
     */
    val scopeKey: AccountScopeKey
        get() = AccountScopeKey(accountKind, tenantId, accountId)
}
