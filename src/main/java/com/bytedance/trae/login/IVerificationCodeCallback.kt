package com.bytedance.trae.login

/**
 * 验证码发送回调接口
 */
interface IVerificationCodeCallback {
    /** 发送成功 */
    fun onSendSuccess(resendDelaySeconds: Int)
    /** 发送失败 */
    fun onSendFailure(
        errorCode: Int,
        errorMessage: String?,
        originErrorCode: Int? = null,
        originErrorMsg: String? = null
    )
}
