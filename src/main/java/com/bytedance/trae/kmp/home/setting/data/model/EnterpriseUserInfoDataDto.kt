/*
 * Deserializes the response payload from the capitalized JSON keys UserInfo and TenantInfoBase;
 * either field stays null when its key is missing.
 */
package com.bytedance.trae.kmp.home.setting.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EnterpriseUserInfoDataDto(
    @SerialName("UserInfo") val userInfo: EnterpriseProfileDto? = null,
    @SerialName("TenantInfoBase") val tenantInfoBase: EnterpriseTenantDto? = null,
)
