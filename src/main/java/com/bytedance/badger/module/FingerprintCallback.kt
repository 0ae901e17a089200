/*
 * Hands a device fingerprint result to a caller that waits on a latch, and handles results
 * arriving after that handoff. The shared AtomicBoolean decides which path runs: if it is already
 * set, the result is treated as late.
 */
package com.bytedance.badger.module

import com.bytedance.badger.BadgerLog
import com.bytedance.badger.data.BadgerResult
import com.bytedance.badger.devicefp1.DeviceFp1Result
import com.bytedance.badger.devicefp1.FpResultListener
import com.bytedance.badger.monitor.TriggerStage
import com.bytedance.badger.report.CompensateReason
import com.bytedance.badger.report.ReportManager
import com.bytedance.badger.report.UnifiedReportContext
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

class FingerprintCallback internal constructor(
    private val provider: DeviceFingerprint1Provider,
    private val completed: AtomicBoolean,
    private val resultRef: Ref.ObjectRef<DeviceFp1Result?>,
    private val latch: CountDownLatch
) : FpResultListener {

    override fun onResult(result: DeviceFp1Result, durationMs: Long) {
        // Only the result that flips the flag is stored and releases the latch.
        if (completed.compareAndSet(false, true)) {
            resultRef.element = result
            latch.countDown()
        }else{
            // A late successful result is checked against the provider's last token, and a
            // recollect report is sent only when accepted. The token is cleared either way, so a
            // further late result finds none unless the provider sets it again.
            val token = provider.lastToken
            val converted = provider.run { result.toBadgerResult() }
            if (converted is BadgerResult.Success && token != null){
                BadgerLog.info("DeviceFingerprint1Provider", " onComplete after timeout")
                val accept = provider.checkFeature(token, converted.data, durationMs)
                if (accept){
                    ReportManager.reportUnified(UnifiedReportContext(stage = TriggerStage.recollect, sceneId = 16, compensateType = CompensateReason.NO_DEVICE_FP1), null)
                }
            }
            provider.lastToken = null
        }
    }
}
