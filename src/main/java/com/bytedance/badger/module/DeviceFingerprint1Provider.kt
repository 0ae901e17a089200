/*
 * Fetches a device fingerprint from DeviceFp1Task asynchronously and blocks the calling thread on
 * a one-shot latch until the callback counts it down or the configured timeout passes. The
 * callback shares a result holder and a reported flag with getInfo. On timeout the request's token
 * is left in lastToken. The collected DeviceFp1Result is then sent to the monitor and converted
 * into a JSON success or a short failure.
 */
package com.bytedance.badger.module

import android.content.Context
import com.bm.badgervi.toJsonString
import com.bytedance.badger.BadgerLog
import com.bytedance.badger.config.BadgerConfig
import com.bytedance.badger.data.BadgerResult
import com.bytedance.badger.data.toBadgerData
import com.bytedance.badger.devicefp1.DeviceFp1
import com.bytedance.badger.devicefp1.DeviceFp1Result
import com.bytedance.badger.devicefp1.DeviceFp1Task
import com.bytedance.badger.devicefp1.DeviceSupportInfo
import com.bytedance.badger.devicefp1.ErrorFormatter
import com.bytedance.badger.module.BadgerModuleBase.BadgerRequestData
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

internal class DeviceFingerprint1Provider : FeatureGatedModule() {

    internal var lastToken: Long? = null

    /**
     * Unless structured results are enabled, an invalid fingerprint becomes a Failure whose
     * message is cut to 25 characters. Otherwise the fields go into JSON keys "1" to "5", with the
     * message cut to 1024 characters.
     */
    internal fun DeviceFp1Result.toBadgerResult(): BadgerResult {
        if (!BadgerConfig.deviceFp1EnableStructuredResult && !isValidDeviceFp1()) {
            val errMsg = if (this.errMsg.length > 25) this.errMsg.substring(0, 25) else this.errMsg
            return BadgerResult.Failure(errCode, errMsg)
        }

        // Packs two flags: provider counts 2 and service counts 1, so both supported gives 3 and
        // service alone gives 1.
        val supportStatus = (if (supportInfo.isSupportProvider) 2 else 0) or
                (if (supportInfo.isSupportService) 1 else 0)
        val errMsg = if (this.errMsg.length > 1024) this.errMsg.substring(0, 1024) else this.errMsg

        val data = toJsonString(
                "1" to (deviceFp1 ?: ""),
                "2" to (type ?: ""),
                "3" to supportStatus,
                "4" to adjustSupportReasonCode,
                "5" to errMsg
        ).toBadgerData()
        return BadgerResult.Success(data)
    }

    override fun getInfo(context: Context, config: String, requestData: BadgerRequestData): BadgerResult {
        val start = System.currentTimeMillis()

        val lastResult = Ref.ObjectRef<DeviceFp1Result?>()
        val reported = AtomicBoolean()
        val task = DeviceFp1Task.instance
        val supportProviderBeforeFetch = task.isProviderSupported()
        val supportService = DeviceFp1.isServiceAvailable(context)

        val supportInfo = DeviceSupportInfo(supportProviderBeforeFetch, supportService)
        try {
            // Cleared before each fetch, so only a fetch that times out leaves a token behind.
            lastToken = null
            BadgerLog.debug(TAG, "getInfoV2 start")
            val latch = CountDownLatch(1)
            val callback = FingerprintCallback(this, reported, lastResult, latch)
            task.fetchDeviceFp1(context, callback)

            val timeout = BadgerConfig.devicefp1BindTimeout
            // On timeout the holder gets a -2001 result carrying a -2500 coded message with the
            // timeout, the support flags and a main-thread snapshot. The callback may still run
            // afterwards.
            if (!latch.await(timeout.value, timeout.unit)) {
                lastToken = requestData.token
                val errMsg = ErrorFormatter.formatCodedMessage(
                        -2500,
                        "executeV3 timeout =${timeout.value} ${timeout.unit}, supportProvider=${supportInfo.isSupportProvider}, supportService=${supportInfo.isSupportService}, ${ErrorFormatter.mainThreadSnapshot(6)}",
                )
                lastResult.element = DeviceFp1Result(-2001, errMsg, supportInfo = supportInfo)
            }
        } catch (e: Throwable) {
            BadgerLog.error(TAG, "DeviceFp1Task ${ErrorFormatter.describeError(e)}", e)
            val errMsg = ErrorFormatter.describeError(e)
            lastResult.element = DeviceFp1Result(-2001, errMsg, supportInfo = supportInfo)
        } finally {
            // Set in finally, so the flag shared with the callback is raised whether the fetch
            // completed, timed out or threw.
            reported.set(true)
        }
        BadgerLog.debug(TAG, "getInfoV2 result= ${lastResult.element?.errMsg}")
        val result = lastResult.element
        // A null holder means the latch was released without a result being stored. That case is
        // neither sent to the monitor nor converted.
        return if (result == null) {
            BadgerResult.Failure(-1000, ErrorFormatter.formatCodedMessage(-2999, "DeviceFp1Task onFailure"))
        } else {
            task.reportMonitor("getInfo", result, System.currentTimeMillis() - start, null, null)
            result.toBadgerResult()
        }
    }

    companion object {
        private const val TAG = "DeviceFingerprint1Provider"
    }
}
