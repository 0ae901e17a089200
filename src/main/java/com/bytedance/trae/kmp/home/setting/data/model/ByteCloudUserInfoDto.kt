/*
 * Holds user name, email and avatar URL from JSON with capitalized keys; absent keys decode as
 * null.
 */
package com.bytedance.trae.kmp.home.setting.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ByteCloudUserInfoDto(
    @SerialName("Username") val username: String? = null,
    @SerialName("Email") val email: String? = null,
    @SerialName("AvatarUrl") val avatarUrl: String? = null
)
