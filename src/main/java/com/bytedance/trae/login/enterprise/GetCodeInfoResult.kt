/*
 * Gson fills these five properties from the capitalized keys named in each annotation.
 */
package com.bytedance.trae.login.enterprise

import com.google.gson.annotations.SerializedName

/**
 * Each defaults to null, so absent keys read as null.
 */
data class GetCodeInfoResult(
    @SerializedName("Email")
    val email: String? = null,
    @SerializedName("TenantID")
    val tenantId: String? = null,
    @SerializedName("TenantName")
    val tenantName: String? = null,
    @SerializedName("InviteEmail")
    val inviteEmail: String? = null,
    @SerializedName("InviteName")
    val inviteName: String? = null
)
