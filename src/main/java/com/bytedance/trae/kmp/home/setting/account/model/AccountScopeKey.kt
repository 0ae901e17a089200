/*
 * Identifies an account by kind, tenant and account ID; equality compares all three.
 */
package com.bytedance.trae.kmp.home.setting.account.model

data class AccountScopeKey(
    val accountKind: AccountKind,
    val tenantId: String,
    val accountId: String,
)
