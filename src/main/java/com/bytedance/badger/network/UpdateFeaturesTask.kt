package com.bytedance.badger.network

import com.bytedance.badger.BadgerCore
import com.bytedance.badger.data.ReportStage

/**
 * A task that updates features and then collects and uploads the final report.
 *
 * @param context The [CustomReportContext] containing report details.
 */
internal class UpdateFeaturesTask(private val context: CustomReportContext) : () -> Unit {
    override fun invoke() {
        // The update is bounded to 30 * 1000 = 30 000 ms.
        val updateResult = BadgerCore.instance.updateFeatures(context.badgerRequest, 30 * 1000)
        // The ready path defers the upload to a completion task with shouldUpload true. The finish
        // path uploads now as FINAL.
        CustomReportHandler.handleUpdateResult(context, updateResult, onReadyCallback = {
            BadgerCore.instance.addSceneCompletionCallback(
                context.sceneId,
                SceneCompletionTask(true, context, ReportStage.FINAL)
            )
        }, onFinishCallback = {
            CustomReportHandler.collectAndUpload(context.withReportStage(reportStage = ReportStage.FINAL))
        })
    }
}
