/*
 * Logs the outcome of a late Oppo open-ID report. Failures are logged as warnings with their
 * error, successes as debug output with the isFull flag, and other result kinds are ignored.
 */
package com.bytedance.badger.module

import com.bytedance.badger.BadgerLog
import com.bytedance.badger.data.ReportCallback
import com.bytedance.badger.data.ReportResult

class OppoReportCallback : ReportCallback {

    override fun onResult(result: ReportResult) {
        if (result is ReportResult.Failure) {
            BadgerLog.warn("oppo#", " complete and set async. error" + result.error)
        } else if (result is ReportResult.Success) {
            BadgerLog.debug("oppo#", " complete and set async. is full?" + result.isFull)
        }
    }

}
