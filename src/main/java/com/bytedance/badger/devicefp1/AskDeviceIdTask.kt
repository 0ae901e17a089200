/*
 * Fetches the device ID from DeviceFp1 once a completion callback fires, and reports to the owning
 * task whether or not that succeeds. On success the result has code 0 and type "service". Any
 * Throwable becomes a -1000 result that carries both the service error and whatever the shared
 * providerError holder already contains.
 */
package com.bytedance.badger.devicefp1

import com.bytedance.badger.BadgerLog
import kotlin.jvm.internal.Ref

internal class AskDeviceIdTask(
    private val owner: DeviceFp1Task,
    private val startTime: Long,
    private val supportInfo: DeviceSupportInfo,
    private val serviceError: Ref.ObjectRef<String>,
    private val providerError: Ref.ObjectRef<String>
) : FpCompletionCallback {
    override fun onCompleted() {
        try {
            val deviceFp1 = DeviceFp1.getDeviceIdByAsk()
            owner.onExecuteComplete(
                startTime,
                DeviceFp1Result(
                    errCode = 0,
                    errMsg = "success",
                    supportInfo = supportInfo,
                    type = "service",
                    deviceFp1 = deviceFp1
                )
            )
        } catch (it: Throwable) {
            BadgerLog.error("DeviceFp1Task", "GetDeviceIdByAsk failed", it)
            // This writes into the shared holder rather than a local, so whoever created the
            // holder can still read the service error after this callback returns.
            serviceError.element = "service: ${owner.describeThrowable(it)}"
            owner.onExecuteComplete(
                startTime,
                DeviceFp1Result(
                    errCode = -1000,
                    errMsg = serviceError.element,
                    supportInfo = supportInfo
                ),
                providerErrMsg = providerError.element,
                serviceErrMsg = serviceError.element
            )
        }
    }
}
