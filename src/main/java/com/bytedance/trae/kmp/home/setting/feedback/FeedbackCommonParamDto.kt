package com.bytedance.trae.kmp.home.setting.feedback

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Device, app and account facts sent with every feedback report; null fields are left out. */
@Serializable
internal data class FeedbackCommonParamDto(
    @SerialName("device_id") val deviceId: String,
    val uid: String,
    val region: String,
    @SerialName("ai_region") val aiRegion: String,
    val os: String,
    @SerialName("app_version_name") val appVersionName: String,
    @SerialName("app_version_code") val appVersionCode: Long,
    val channel: String,
    @SerialName("sys_name") val sysName: String,
    @SerialName("sys_ver") val sysVer: String,
    @SerialName("device_model") val deviceModel: String,
    @SerialName("device_brand") val deviceBrand: String,
    @SerialName("app_language") val appLanguage: String,
    @SerialName("sys_language") val sysLanguage: String,
    @SerialName("account_type") val accountType: String,
    @SerialName("package_type") val packageType: String,
    @SerialName("tenant_id") val tenantId: String? = null,
    @SerialName("tenant_name") val tenantName: String? = null,
    val subtypes: List<String>? = null,
)
