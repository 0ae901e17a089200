package com.bytedance.badger.network

import com.bytedance.badger.monitor.TriggerStage
import com.bytedance.badger.report.ReportManager
import com.bytedance.badger.report.UnifiedReportContext

/**
 * 登录完成任务
 * 在 login_finished 阶段触发上报
 */
internal class LoginFinishedTask(
    private val loginToken: String?,
    private val loginDeviceId: String
) : () -> Unit {
    override fun invoke() {
        // Builds a login_finished context from the stored token and device id.
        val context = UnifiedReportContext(
            triggerStage = TriggerStage.login_finished,
            timeoutMs = 15,
            loginToken = loginToken,
            loginDeviceId = loginDeviceId
        )
        // Passing null as the callback means no caller receives the outcome.
        ReportManager.uploadOnly(context, null)
    }
}
