package com.bytedance.trae.home.solo.setting

import com.google.gson.annotations.SerializedName

/**
 *  PWD 校验接口响应，data 中携带校验票据
 */
data class PWDVerifyResponse(
    @SerializedName("error_code")
    val errorCode: Int = 0,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("data")
    val data: VerifyTicketData? = null
)
