/*
 * Defines an unchecked exception for attestation failures that happen on the device, carrying a
 * local error code, a message, an optional cause and an optional snapshot.
 */
package com.bytedance.android.sdk.bdticketguard

/**
 * Attestation 本地错误
 *
 * 用于描述 Attestation 流程中 Attestation 本地的错误，如：
 * 1. 硬件不支持，无法生成 key
 * 2. 没有实现 AttestationNetworkProvider
 * 这种错误不需要借助网络重试
 *
 * Attestation 网络请求错误应该使用 [AttestationRemoteException]
 */
internal class AttestationLocalException(
    val snapshot: AttestationSnapshot?,
    val localErrorCode: Int,
    val errorMessage: String,
    cause: Throwable? = null,
) : RuntimeException(errorMessage, cause) {
    /**
     * Builds the exception with no snapshot attached.
     */
    constructor(
        localErrorCode: Int,
        errorMessage: String,
        cause: Throwable? = null,
    ) : this(
        snapshot = null,
        localErrorCode = localErrorCode,
        errorMessage = errorMessage,
        cause = cause
    )

    /**
     * Replaces the base message so that it always includes the error code.
     */
    override val message: String
        get() = "Attestation local exception, error code: $localErrorCode, error message: $errorMessage"
}
