package com.bytedance.badger.network

import com.bytedance.badger.BadgerCore
import com.bytedance.badger.data.ReportStage

/**
 * A task that updates features with a specific timeout.
 *
 * @param context The report context.
 * @param timeoutMs The timeout in milliseconds for the `updateFeatures` call.
 */
internal class UpdateFeaturesWithTimeoutTask(
    private val context: CustomReportContext,
    private val timeoutMs: Int
) : () -> Unit {
    override fun invoke() {
        val updateResult = BadgerCore.instance.updateFeatures(context.badgerRequest, timeoutMs)
        CustomReportHandler.handleUpdateResult(context, updateResult, onReadyCallback = {
            BadgerCore.instance.addSceneCompletionCallback(
                context.sceneId,
                SceneCompletionTask(false, context, ReportStage.FINAL)
            )
        })
        // Runs whatever handleUpdateResult decided. The completion task above does not upload, so
        // this is the only upload.
        CustomReportHandler.collectAndUpload(context)
    }
}
