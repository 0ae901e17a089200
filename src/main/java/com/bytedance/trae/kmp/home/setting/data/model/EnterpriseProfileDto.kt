package com.bytedance.trae.kmp.home.setting.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 企业版用户昵称 / 头像 / 邮箱。
 */
@Serializable
data class EnterpriseProfileDto(
    @SerialName("Name") val name: String? = null,
    @SerialName("Avatar") val avatar: String? = null,
    @SerialName("Email") val email: String? = null
)
