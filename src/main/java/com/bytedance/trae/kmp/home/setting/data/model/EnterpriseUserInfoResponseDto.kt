/*
 * Outer response wrapper: an optional numeric code under key "code" and the payload under the
 * capitalized key "Data", each null if omitted.
 */
package com.bytedance.trae.kmp.home.setting.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EnterpriseUserInfoResponseDto(
    val code: Long? = null,
    @SerialName("Data") val data: EnterpriseUserInfoDataDto? = null,
)
