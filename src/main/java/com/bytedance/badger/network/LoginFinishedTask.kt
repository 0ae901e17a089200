package com.bytedance.badger.network

import com.bytedance.badger.monitor.TriggerStage
import com.bytedance.badger.report.ReportManager
import com.bytedance.badger.report.UnifiedReportContext

/**
 * 登录完成任务
 * 在 login_finished 阶段触发上报
 */
internal class LoginFinishedTask(
    private val triggerPath: String,
    private val triggerLogid: String
) : () -> Unit {
    override fun invoke() {
        // Builds a login_finished context from the path and log id of the login response.
        val context = UnifiedReportContext(
            stage = TriggerStage.login_finished,
            sceneId = 15,
            triggerPath = triggerPath,
            triggerLogid = triggerLogid
        )
        // Passing null as the callback means no caller receives the outcome.
        ReportManager.reportUnified(context, null)
    }
}
