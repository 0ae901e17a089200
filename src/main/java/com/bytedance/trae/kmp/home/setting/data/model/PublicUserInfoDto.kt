package com.bytedance.trae.kmp.home.setting.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 外层 Result 下承载的公开用户信息。
 *
 * ScreenName 是展示名，AvatarUrl 是头像地址；所有字段均可缺省，缺省时为 null。
 */
@Serializable
data class PublicUserInfoDto(
    @SerialName("ScreenName") val screenName: String? = null,
    @SerialName("AvatarUrl") val avatarUrl: String? = null,
    @SerialName("NonPlainTextEmail") val nonPlainTextEmail: String? = null,
    @SerialName("NonPlainTextMobile") val nonPlainTextMobile: String? = null,
)
