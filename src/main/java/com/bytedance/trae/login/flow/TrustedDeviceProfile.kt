/*
 * Data holder for an account's display name and avatar URL; either may be null.
 */
package com.bytedance.trae.login.flow

data class TrustedDeviceProfile(
    val displayName: String?,
    val avatarUrl: String?
)
