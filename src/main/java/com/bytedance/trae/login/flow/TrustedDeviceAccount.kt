/*
 * Data holder for one saved account: its id, display profile, last login way and time, and
 * optional last login platform.
 */
package com.bytedance.trae.login.flow

data class TrustedDeviceAccount(
    val secUserId: String,
    val profile: TrustedDeviceProfile,
    val lastLoginWay: Int,
    val lastLoginTime: Long,
    val lastLoginPlatform: String?
)
