package com.bytedance.trae.kmp.home.setting.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The entitlement-usage answer; code and packs come at the top level or inside the data envelope. */
@Serializable
data class CreditsUsageResponseDto(
    val code: Long? = null,
    @SerialName("user_entitlement_pack_list") val entitlementPacks: List<CreditsEntitlementPackDto>? = null,
    val data: CreditsUsageDataDto? = null,
) {
    val effectiveCode: Long?
        get() = code ?: data?.code

    val effectiveEntitlementPacks: List<CreditsEntitlementPackDto>?
        get() = entitlementPacks ?: data?.entitlementPacks
}

@Serializable
data class CreditsUsageDataDto(
    val code: Long? = null,
    @SerialName("user_entitlement_pack_list") val entitlementPacks: List<CreditsEntitlementPackDto>? = null,
)

@Serializable
data class CreditsEntitlementPackDto(
    @SerialName("entitlement_base_info") val entitlementBaseInfo: CreditsEntitlementBaseInfoDto? = null,
    val usage: CreditsUsageDto? = null,
)

@Serializable
data class CreditsEntitlementBaseInfoDto(
    val quota: CreditsQuotaDto? = null,
)

@Serializable
data class CreditsQuotaDto(
    @SerialName("credits_limit") val creditsLimit: Long? = null,
)

@Serializable
data class CreditsUsageDto(
    @SerialName("credits_amount") val creditsAmount: Double? = null,
)
