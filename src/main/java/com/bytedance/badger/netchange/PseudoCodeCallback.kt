/*
 * Receives the pseudo code result for one PseudoCodeCollector.getInfo call and returns it through
 * the state flag, result holder and latch that getInfo created and waits on. State 0 means
 * unclaimed, 1 means delivered in time, and 2 means getInfo timed out.
 */
package com.bytedance.badger.netchange

import android.content.Context
import com.bytedance.badger.BadgerLog
import com.bytedance.badger.collect.impl.monitor.NetworkStatusMonitor
import com.bytedance.badger.collect.impl.pseudo.interfaces.IMobileResultCallback
import com.bytedance.badger.collect.impl.pseudo.model.PseudoCodeResult
import com.bytedance.badger.module.BadgerModuleBase
import org.json.JSONObject
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref

class PseudoCodeCallback(
    private val collector: PseudoCodeCollector,
    private val state: AtomicInteger,
    private val resultRef: Ref.ObjectRef<JSONObject?>,
    private val context: Context,
    private val requestData: BadgerModuleBase.BadgerRequestData,
    private val startTime: Long,
    private val latch: CountDownLatch,
) : IMobileResultCallback<PseudoCodeResult> {

    override fun onComplete(result: PseudoCodeResult) {
        try {
            // Winning the 0 to 1 swap stores the payload for the waiting getInfo. Losing it,
            // because getInfo already set 2 or an earlier call took the result, sends the result
            // to compensate instead.
            if (state.compareAndSet(0, 1)) {
                BadgerLog.info("[pseudo] ", "pseudo done, result=$result")
                resultRef.element = collector.buildPayload(result, context)
                if (result.enableSimCardListen && !NetworkStatusMonitor.isStarted()) {
                    val handler = NetworkChangeHandler(context)
                    NetworkStatusMonitor.getInstance(context).setOnNetworkChangeListener(handler)
                    NetworkStatusMonitor.getInstance(context).setOnSimCardChangeListener(handler)
                    NetworkStatusMonitor.getInstance(context).start()
                    BadgerLog.info("[pseudo] ","enable pseudo listener")
                }
            } else {
                // 已超时：结果改走补偿上报
                collector.compensate(context, 23, result, requestData, startTime)
            }
        } finally {
            // Counted down in finally so the waiter is released even if building the payload
            // throws; resultRef then stays null and getInfo returns an empty object.
            latch.countDown()
        }
    }
}
