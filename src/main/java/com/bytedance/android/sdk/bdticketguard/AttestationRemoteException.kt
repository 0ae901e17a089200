/*
 * Defines a non-retryable exception for server-side or request-level attestation failures, holding
 * the snapshot, the error code and the log ID.
 */
package com.bytedance.android.sdk.bdticketguard

/**
 * Attestation 远端错误
 *
 * 用于描述 Attestation 流程中服务端返回的错误，或者请求发起/结果解析时出现的错误
 *
 * Attestation 本地错误应该使用 [AttestationLocalException]
 */
internal data class AttestationRemoteException(
    val snapshot: AttestationSnapshot,
    val errorCode: Int,
    val logId: String,
) : NonRetryableException() {
    /**
     * The message reports the code and the log ID.
     */
    override val message: String
        get() = "Attestation failed, error code: $errorCode, logId: $logId"
}
