/*
 * Holds the fixed inputs the loader branches on: account kind, oversea and iOS flags, and device
 * id.
 */
package com.bytedance.trae.kmp.home.setting.account.data

import com.bytedance.trae.kmp.home.setting.account.model.AccountKind

data class AccountRootRequestContext(
    val accountKind: AccountKind,
    val isOversea: Boolean,
    val isIOS: Boolean,
    val deviceId: String,
)
