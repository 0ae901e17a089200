/*
 * Carries the region, platform flag and device id that the account runtime uses for its requests.
 */
package com.bytedance.trae.kmp.home.setting.scope

data class AccountRootRequestEnvironment(
    val isOversea: Boolean,
    val isIOS: Boolean,
    val deviceId: String
)
