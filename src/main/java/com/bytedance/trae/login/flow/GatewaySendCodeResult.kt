/*
 * Sending a code either succeeds with a resend delay in seconds or fails with a required code plus
 * nullable message and origin details.
 */
package com.bytedance.trae.login.flow

sealed interface GatewaySendCodeResult {
    data class Success(
        val resendDelaySeconds: Int,
    ) : GatewaySendCodeResult

    data class Failure(
        val errorCode: Int,
        val errorMessage: String?,
        val originErrorCode: Int?,
        val originErrorMessage: String?,
    ) : GatewaySendCodeResult
}
