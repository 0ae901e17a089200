package com.bytedance.badger.network

import android.os.SystemClock
import com.bytedance.badger.BadgerCore
import com.bytedance.badger.data.ReportStage
import com.bytedance.badger.monitor.BadgerMonitor
import com.bytedance.badger.utils.BadgerException

/**
 * The core logic for a report task, containing the update, collect, and upload steps.
 *
 * @param context The report context.
 * @param timeoutMs The timeout in milliseconds for the `updateFeatures` call.
 */
internal class UpdateAndRetryTask(
    private val context: CustomReportContext,
    private val timeoutMs: Int
) : () -> Unit {
    override fun invoke() {
        val reportStage: ReportStage = when (val updateResult =
            BadgerCore.instance.updateFeatures(context.badgerRequest, timeoutMs)) {
            // 0 means the update is done, so upload FINAL now.
            0 -> {
                BadgerMonitor.reportFeatureMetrics()
                ReportStage.FINAL
            }
            // 1 means upload PARTIAL now, with a FINAL completion callback registered for later.
            1 -> {
                // Set before registering, because SceneCompletionTask passes this value as
                // timeoutElapsedTimeMs.
                CustomReportHandler.lastReportTime = SystemClock.elapsedRealtime()
                CustomReportHandler.registerCompletionCallback(context, ReportStage.FINAL, true)
                ReportStage.PARTIAL
            }
            else -> {
                // Any other code skips the upload. The exception propagates to whoever invokes the
                // task.
                throw BadgerException(
                    "Badger update failed for scene ${context.sceneId} with code: $updateResult"
                )
            }
        }
        CustomReportHandler.collectAndUpload(context.withReportStage(reportStage = reportStage))
    }
}
