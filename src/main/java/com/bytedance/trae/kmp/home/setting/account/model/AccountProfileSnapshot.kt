/*
 * Profile fields default to empty strings and product type zero, so a no-argument snapshot is
 * blank.
 */
package com.bytedance.trae.kmp.home.setting.account.model

data class AccountProfileSnapshot(
    val displayName: String = "",
    val avatarUrl: String = "",
    val emailDisplay: String = "",
    val phoneDisplay: String = "",
    val tenantName: String = "",
    val productType: Int = 0,
)
