/*
 * Turns a login report's outcome into monitor events for the request it was built with. Both
 * outcomes are tagged with the login stage and Preload mode.
 */
package com.bytedance.badger.report

import com.bytedance.badger.data.LoginBadgerRequest
import com.bytedance.badger.data.ReportCallback
import com.bytedance.badger.data.ReportMode
import com.bytedance.badger.data.ReportResult
import com.bytedance.badger.monitor.BadgerMonitor
import com.bytedance.badger.monitor.CollectStage
import com.bytedance.badger.monitor.TriggerStage
import com.bytedance.badger.utils.BadgerException

class LoginReportCallback(
    private val request: LoginBadgerRequest,
    private val startTime: Long,
) : ReportCallback {
    override fun onResult(result: ReportResult) {
        when (result) {
            is ReportResult.Success -> {
                // Duration runs from startTime, given at construction, to when this result
                // arrives.
                BadgerMonitor.reportTriggerStage(
                    TriggerStage.login,
                    CollectStage.collect_finished,
                    request,
                    null,
                    collectDuration = System.currentTimeMillis() - startTime,
                    mode = ReportMode.Preload
                )
            }
            is ReportResult.Failure -> {
                // A failure is reported as an exception carrying the error text and code -1203,
                // not as a stage event.
                BadgerMonitor.reportException(
                    TriggerStage.login,
                    BadgerException("update errorMsg:${result.error}", -1203),
                    request = request,
                    mode = ReportMode.Preload
                )
            }
        }
    }
}
