/*
 * Implements IBadgerDtraitService with no fields of its own. Every method except addInitListener
 * hands its arguments straight to the BadgerDtraitReporter object. Any state that the calls share
 * therefore lives in that object and not in this class.
 */
package com.bytedance.badger.dtrait

import android.os.SystemClock

import com.bytedance.badger.Badger
import com.bytedance.badger.dtrait.api.BadgerDtraitCallback
import com.bytedance.badger.dtrait.api.BadgerDtraitParams
import com.bytedance.badger.dtrait.api.BadgerDtraitResult
import com.bytedance.badger.dtrait.api.BadgerDtraitType
import com.bytedance.badger.dtrait.api.DtraitNetworkInterface
import com.bytedance.badger.dtrait.api.IBadgerDtraitService

class BadgerDtraitServiceImpl : IBadgerDtraitService {
    override fun addInitListener(listener: Runnable): Boolean {
        try {
            // The Runnable is wrapped in a lambda so it fits the listener type that Badger takes.
            // A return of true only means that registering did not throw; it does not mean the
            // listener has run.
            Badger.addInitListener {
                listener.run()
            }
            return true
        } catch (ignored: Throwable) {
        }
        // Any Throwable thrown while registering, errors included, is swallowed, and the caller
        // gets false instead.
        return false
    }

    override fun setDtraitCallback(type: BadgerDtraitType, callback: BadgerDtraitCallback) {
        BadgerDtraitReporter.setDtraitCallback(type, callback)
    }

    override fun updateDtrait(timeoutMs: Int): BadgerDtraitResult =
        BadgerDtraitReporter.updateDtrait(timeoutMs)

    override fun updateDtraitAsync(timeoutMs: Int, callback: BadgerDtraitCallback) {
        BadgerDtraitReporter.updateDtraitAsync(timeoutMs, callback)
    }

    /**
     * The blocking report call adds SystemClock.elapsedRealtime() at the moment of the call. That
     * clock is monotonic and ignores wall-clock changes. The async variant passes no such time.
     */
    override fun getDtraitReport(
        tag: String,
        timeoutMs: Int,
        type: BadgerDtraitType
    ): BadgerDtraitResult = BadgerDtraitReporter.getDtraitReport(
        tag,
        timeoutMs,
        type,
        SystemClock.elapsedRealtime()
    )

    override fun getDtraitReportAsync(
        tag: String,
        timeoutMs: Int,
        type: BadgerDtraitType,
        callback: BadgerDtraitCallback
    ) {
        BadgerDtraitReporter.getDtraitReportAsync(tag, timeoutMs, type, callback)
    }

    override fun notifyBindDtrait(
        type: BadgerDtraitType,
        params: BadgerDtraitParams,
        network: DtraitNetworkInterface
    ): BadgerDtraitResult {
        return BadgerDtraitReporter.notifyBindDtrait(type, params, network)
    }
}
