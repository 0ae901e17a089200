package com.bytedance.sdk.account.identitytoken

import com.bytedance.sdk.account.utils.SensitiveString

/**
 * identityToken may be null on failure; errorMsg defaults to null when omitted.
 */
data class IdentityTokenResponse(
    val success: Boolean, // 是否请求成功
    val identityToken: SensitiveString?, // identity token
    val errorCode: Int, // 错误码
    val serverErrorCode: Int, // 接口错误码
    val errorMsg: String? = null, // 错误描述信息
    val logId: String, // 请求端log id
    val abTestGroup: String, // AB实验值
    val zeroTrustErr: String?,
)
