/*
 * Gson writes this request as Email and EmailType; emailType defaults to 5.
 */
package com.bytedance.trae.login.enterprise

import com.google.gson.annotations.SerializedName

data class SendEmailVerificationRequest(
    @SerializedName("Email")
    val email: String,
    @SerializedName("EmailType")
    val emailType: Int = 5
)
