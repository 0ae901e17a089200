/*
 * Wraps response metadata and a user-info result; either key may be absent and then decodes as
 * null.
 */
package com.bytedance.trae.kmp.home.setting.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ByteCloudUserInfoResponseDto(
    @SerialName("ResponseMetadata") val responseMetadata: UserInfoResponseMetadataDto? = null,
    @SerialName("Result") val result: ByteCloudUserInfoDto? = null
)
