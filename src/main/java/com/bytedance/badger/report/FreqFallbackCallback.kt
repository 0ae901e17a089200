/*
 * Handles a frequency fallback report's result. On failure it removes the entry for key from
 * ReportManager.lastFreqFallbackStartMap and logs a warning; on success the map is left untouched.
 */
package com.bytedance.badger.report

import com.bytedance.badger.BadgerLog
import com.bytedance.badger.data.ReportCallback
import com.bytedance.badger.data.ReportResult

class FreqFallbackCallback(private val key: String) : ReportCallback {
    override fun onResult(result: ReportResult) {
        when (result) {
            is ReportResult.Failure -> {
                ReportManager.lastFreqFallbackStartMap.remove(key)
                BadgerLog.warn(
                    "ReportManager",
                    "freq fallback scene20 failed, key=$key, error=${result.error}"
                )
            }
            is ReportResult.Success -> {}
        }
    }
}
