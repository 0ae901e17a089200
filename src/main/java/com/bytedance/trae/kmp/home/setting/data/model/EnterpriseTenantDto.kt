package com.bytedance.trae.kmp.home.setting.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 企业版当前所属租户（组织）。
 */
@Serializable
data class EnterpriseTenantDto(
    @SerialName("TenantName") val tenantName: String? = null,
    @SerialName("ProductType") val productType: Int? = null
)
