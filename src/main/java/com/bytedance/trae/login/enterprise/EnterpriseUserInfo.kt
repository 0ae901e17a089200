/*
 * Gson maps a user record from capitalized JSON keys, such as UserID, onto these properties.
 */
package com.bytedance.trae.login.enterprise

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so missing keys stay null.
 */
data class EnterpriseUserInfo(
    @SerializedName("UserID")
    val userId: String? = null,
    @SerializedName("Name")
    val name: String? = null,
    @SerializedName("Avatar")
    val avatar: String? = null,
    @SerializedName("Email")
    val email: String? = null,
    @SerializedName("TenantID")
    val tenantId: String? = null,
    @SerializedName("Region")
    val region: String? = null,
    @SerializedName("AIRegion")
    val aiRegion: String? = null
)
