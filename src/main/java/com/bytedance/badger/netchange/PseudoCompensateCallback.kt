/*
 * Logs the outcome of a report sent by PseudoCodeCollector.compensate: the isFull flag on success
 * and the error on failure, and does nothing else.
 */
package com.bytedance.badger.netchange

import com.bytedance.badger.collect.impl.utils.KLog
import com.bytedance.badger.data.ReportCallback
import com.bytedance.badger.data.ReportResult

class PseudoCompensateCallback : ReportCallback {
    override fun onResult(result: ReportResult) {
        when (result) {
            is ReportResult.Success -> {
                KLog.i("[pseudo] ", "compensate, success ${result.isFull}")
            }
            is ReportResult.Failure -> {
                KLog.e("[pseudo] ", "compensate, error ${result.error}")
            }
        }
    }
}
