package com.bytedance.badger.network

import com.bytedance.badger.data.BadgerUpdateInfo
import com.bytedance.badger.data.ReportResult
import com.bytedance.badger.data.ReportStage
import com.bytedance.badger.monitor.BadgerMonitor

/**
 * Invoked once the feature update of a scene has completed.
 *
 * @param shouldUpload Whether to collect and upload the report; otherwise success is reported directly.
 * @param context The report context.
 * @param reportStage The stage of the uploaded report.
 */
internal class SceneCompletionTask(
    private val shouldUpload: Boolean,
    private val context: CustomReportContext,
    private val reportStage: ReportStage
) : (BadgerUpdateInfo) -> Unit {
    /**
     * Called once the scene's feature update completes.
     */
    override fun invoke(info: BadgerUpdateInfo) {
        try {
            BadgerMonitor.reportFeatureMetrics()
            if (shouldUpload) {
                // Marked as a timeout retry with lastReportTime, keeping the original context's
                // start times.
                CustomReportHandler.collectAndUpload(
                    context.withReportStage(reportStage, true, CustomReportHandler.lastReportTime)
                )
            } else {
                context.callback.onResult(ReportResult.Success("", context.sceneId, true))
            }
        } catch (e: Throwable) {
            // Any Throwable, including one from onResult, goes to handleReportError instead of
            // escaping this callback.
            CustomReportHandler.logAndReportFailure(context, e, "registerCompletionCallback - callback failed")
        }
    }
}
