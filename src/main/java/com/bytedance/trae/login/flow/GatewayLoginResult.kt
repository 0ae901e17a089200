/*
 * A gateway login ends in one of three cases: success, a failure with error details, or a device
 * limit.
 */
package com.bytedance.trae.login.flow

sealed interface GatewayLoginResult {
    data class Success(
        val isNewUser: Boolean,
    ) : GatewayLoginResult

    /**
     * Fields after errorMessage default to null or an empty map, so callers may omit them.
     */
    data class Failure(
        val errorCode: Int,
        val errorMessage: String?,
        val profileKey: String? = null,
        val originErrorCode: Int? = null,
        val originErrorMessage: String? = null,
        val extras: Map<String, Any?> = emptyMap(),
        val failedStep: String? = null,
    ) : GatewayLoginResult

    data class DeviceLimit(
        val extras: Map<String, Any>,
    ) : GatewayLoginResult
}
