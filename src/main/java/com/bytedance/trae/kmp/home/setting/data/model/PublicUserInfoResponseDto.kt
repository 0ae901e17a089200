package com.bytedance.trae.kmp.home.setting.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 接口外层结构（ResponseMetadata + Result），两个字段均可缺省。
 */
@Serializable
data class PublicUserInfoResponseDto(
    @SerialName("ResponseMetadata") val responseMetadata: UserInfoResponseMetadataDto? = null,
    @SerialName("Result") val result: PublicUserInfoDto? = null,
)
