/*
 * Fetches an open ID on Oppo devices by turning a callback-based request into a blocking call with
 * a time limit. getInfo starts an OppoIdHelper request whose callbacks run on a shared background
 * HandlerThread, then waits on a latch for up to the configured service-bind timeout. An atomic
 * state decides who owns the answer. If the callback arrives first it claims the answer; if the
 * caller times out first, a later answer is checked with checkFeature and, when that passes, sent
 * through CustomReportHandler instead.
 */
package com.bytedance.badger.module

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import com.bytedance.badger.BadgerLog
import com.bytedance.badger.config.BadgerConfig
import com.bytedance.badger.data.BadgerResult
import com.bytedance.badger.data.DataString
import com.bytedance.badger.data.ReportMode
import com.bytedance.badger.network.CustomReportHandler
import com.bytedance.badger.utils.OaidCallback
import com.bytedance.badger.utils.OaidError
import com.bytedance.badger.utils.OppoIdHelper
import com.bytedance.badger.utils.RomUtils
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger

internal class AsyncBadgerModule : FeatureGatedModule() {

    override fun getInfo(context: Context, config: String, requestData: BadgerRequestData): BadgerResult {

        // Non-Oppo ROMs fail at once with -999, before the shared callback thread is touched.
        if (!RomUtils.isOppo()) return BadgerResult.Failure(-999, "not support")
        // Counted down only inside finally blocks, so the waiting caller wakes whether a callback
        // succeeds, throws or fails.
        val barrier = CountDownLatch(1)
        val errorCaught = AtomicInteger(0) // 0 init 1 success 2 timeout
        // Written on the callback thread and read here only after await returns true, which orders
        // those writes before the reads.
        var result = ""
        var errorMsg = ""
        val startTime = System.currentTimeMillis()
        val badgerRequester = OppoIdHelper(
            context,
            callbackHandler,
            "1",
            "1"
        )
        val requestStatusCallback = object : OaidCallback {
            override fun onSuccess(openId: String) {
                try {
                    // Moves the state from 0 to 1 only while the caller is still waiting; once the
                    // timeout has set 2, this fails and the late branch runs.
                    if (errorCaught.compareAndSet(0, 1)) {
                        result = openId
                    } else {
                        // The answer came after the timeout: report it separately
                        val currentTimeMillis = System.currentTimeMillis()
                        // Example: an answer arriving 3500 ms after start passes 3500 as the
                        // elapsed time, with the token and the wrapped ID.
                        if (checkFeature(requestData.token, DataString(openId), currentTimeMillis - startTime)) {
                            val callback = OppoReportCallback()
                            CustomReportHandler.report(
                                23,
                                ReportMode.GetReport,
                                callback,
                                true
                            )
                        } else {
                            BadgerLog.warn("oppo#", " complete fail.")
                        }
                    }
                } catch (e: Throwable) {
                    // Errors are stored rather than rethrown, so the finally block still releases
                    // the latch and shuts the helper down.
                    errorMsg = e.toString()
                } finally {
                    barrier.countDown()
                    badgerRequester.shutdown()
                }
            }

            // This path leaves errorCaught alone, so its message is returned as -1001 only if the
            // caller is still waiting.
            override fun onFailure(error: OaidError) {
                try {
                    errorMsg = error.describe()
                } finally {
                    barrier.countDown()
                    badgerRequester.shutdown()
                }
            }
        }
        badgerRequester.fetch(requestStatusCallback)
        val (timeout, unit) = BadgerConfig.serviceBindTimeout
        // On time, a non-empty errorMsg wins over result; otherwise the ID, possibly empty, is
        // returned as success.
        if (barrier.await(timeout, unit)) {
            return if (errorMsg.isNotEmpty()) {
                BadgerResult.Failure(-1001, errorMsg)
            } else {
                BadgerResult.Success(DataString(result))
            }
        } else {
            // Marks the timeout so that a success arriving later takes the late-report path.
            errorCaught.compareAndSet(0, 2)
            return BadgerResult.Failure(-1000, "Timeout")
        }
    }

    companion object {
        /**
         * Started on first use and shared by every request of every instance.
         */
        private val callbackThread: HandlerThread by lazy {
            HandlerThread("Badger-Callback-Handler").apply { start() }
        }
        private val callbackHandler: Handler by lazy {
            Handler(callbackThread.looper)
        }
    }

}
