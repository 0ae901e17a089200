/*
 * Gson writes this request as Code and CodeType; codeType defaults to 5.
 */
package com.bytedance.trae.login.enterprise

import com.google.gson.annotations.SerializedName

data class GetCodeInfoRequest(
    @SerializedName("Code")
    val code: String,
    @SerializedName("CodeType")
    val codeType: Int = 5
)
