/*
 * Runnable that executor threads run to send one compensation report for a CompTask, always as a
 * manual, non-first, non-foreground compensation, with CompensateCallback(this) handling the
 * response.
 */
package com.bytedance.badger.compensate

import com.bytedance.badger.BadgerLog
import com.bytedance.badger.data.LoginBadgerRequest
import com.bytedance.badger.monitor.TriggerStage
import com.bytedance.badger.report.CompensateReason
import com.bytedance.badger.report.ReportManager
import com.bytedance.badger.report.UnifiedReportContext

internal class CompensateTask(
        val compTask: CompTask
) : Runnable {

    override fun run() {
        // Any Exception from building or sending the report is logged by the catch below and not
        // rethrown.
        try {
            val triggerPath: String
            val triggerLogid: String
            val req = compTask.request
            // Only LoginBadgerRequest carries a trigger path and logid; other requests report them
            // as empty strings.
            if (req is LoginBadgerRequest) {
                triggerPath = req.triggerPath
                triggerLogid = req.triggerLogid
            } else {
                triggerPath = ""
                triggerLogid = ""
            }
            ReportManager.reportUnified(
                UnifiedReportContext(
                    TriggerStage.manual,
                    compTask.request.sceneId,
                    isFirstReport = false,
                    compensateType = CompensateReason.NON_FOREGROUND_COMPENSATE,
                    triggerPath = triggerPath,
                    triggerLogid = triggerLogid
                ),
                callback = CompensateCallback(this)
            )
        } catch (t: Exception) {
            BadgerLog.error("CompensationManager", "attemptCompensationIfNeeded# error", t)
        }
    }
}
