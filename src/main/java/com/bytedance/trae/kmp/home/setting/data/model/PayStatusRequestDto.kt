package com.bytedance.trae.kmp.home.setting.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The mainland pay-status request: the client platform and the device id. */
@Serializable
data class PayStatusRequestDto(
    val platform: String,
    @SerialName("device_id") val deviceId: String,
)
