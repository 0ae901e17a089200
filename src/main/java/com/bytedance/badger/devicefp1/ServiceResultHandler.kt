/*
 * Finishes a request after the service source reports, combining its result with the earlier
 * provider result. On success, the service's ID is returned with support info recalibrated from
 * the service ability. On failure, the owner builds a combined message and recalibrates from both
 * sources' errors, then returns -1000. Both paths pass each source's errors, formatted with their
 * own prefix.
 */
package com.bytedance.badger.devicefp1

import com.bytedance.badger.BadgerLog

internal class ServiceResultHandler(
    private val owner: DeviceFp1Task,
    private val supportInfo: DeviceSupportInfo,
    private val startTime: Long,
    private val providerResult: SourceExecutionResult
) : (SourceExecutionResult) -> Unit {
    override fun invoke(serviceResult: SourceExecutionResult) {
        if (serviceResult.success) {
            val adjust = owner.adjustSupportByAbility(
                supportInfo,
                serviceResult,
                owner.serviceAbility
            )
            BadgerLog.info(
                "calibration#",
                "adjust result=${adjust.adjustSupportStatus} ${adjust.adjustSupportReasonCode}"
            )
            // The success result keeps only the adjusted support info; its status and reason code
            // are logged, but the result leaves them at their zero defaults.
            val info = adjust.supportInfo
            owner.onExecuteComplete(
                startTime,
                DeviceFp1Result(
                    errCode = 0,
                    errMsg = "success",
                    supportInfo = info,
                    type = "service",
                    deviceFp1 = serviceResult.deviceFp1
                ),
                providerErrMsg = owner.formatErrors(
                    providerResult.errors,
                    "provider: "
                ),
                serviceErrMsg = owner.formatErrors(
                    serviceResult.errors,
                    "service: "
                )
            )
        } else {
            // 失败
            val errMsg = owner.buildErrorMessage(providerResult, serviceResult)
            // Unlike the success path, the failure path copies the adjusted status and reason code
            // into the result.
            val adjust = owner.adjustSupportByErrors(supportInfo, providerResult, serviceResult)
            val supportInfo = adjust.supportInfo
            val adjustSupportStatus = adjust.adjustSupportStatus
            val adjustSupportReasonCode = adjust.adjustSupportReasonCode
            owner.onExecuteComplete(
                startTime = startTime,
                result = DeviceFp1Result(
                    errCode = -1000,
                    errMsg = errMsg,
                    supportInfo = supportInfo,
                    adjustSupportStatus = adjustSupportStatus,
                    adjustSupportReasonCode = adjustSupportReasonCode
                ),
                providerErrMsg = owner.formatErrors(
                    providerResult.errors,
                    "provider: "
                ),
                serviceErrMsg = owner.formatErrors(
                    serviceResult.errors,
                    "service: "
                )
            )
        }
    }
}
