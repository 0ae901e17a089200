package com.bytedance.trae.kmp.home.setting.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The pay-status answer; the identity comes at the top level or inside the usual data envelope. */
@Serializable
data class PayStatusResponseDto(
    val code: Long? = null,
    @SerialName("user_pay_identity_str") val userPayIdentityStr: String? = null,
    val data: PayStatusDataDto? = null,
) {
    val effectiveUserPayIdentityStr: String?
        get() = data?.userPayIdentityStr ?: userPayIdentityStr
}

@Serializable
data class PayStatusDataDto(
    @SerialName("user_pay_identity_str") val userPayIdentityStr: String? = null,
)
