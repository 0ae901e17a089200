package com.bytedance.badger.network

import com.bytedance.badger.BadgerCore
import com.bytedance.badger.data.ReportResult
import com.bytedance.badger.data.ReportStage

/**
 * A task that updates features, honouring the context's foreground check setting, and reports success.
 *
 * @param context The context of the report.
 */
internal class UpdateFeaturesRetryTask(private val context: CustomReportContext) : () -> Unit {
    override fun invoke() {
        // This is the only task passing ignoreCheckForeground. The timeout is fixed at 30 000 ms.
        val updateResult = BadgerCore.instance.updateFeatures(context.badgerRequest, 30 * 1000, context.ignoreCheckForeground)
        // Neither path uploads. The completion task has shouldUpload false, and the finish path
        // reports Success directly.
        CustomReportHandler.handleUpdateResult(context, updateResult, onReadyCallback = {
            BadgerCore.instance.addSceneCompletionCallback(
                context.sceneId,
                SceneCompletionTask(false, context, ReportStage.FINAL)
            )
        }, onFinishCallback = {
            context.callback.onResult(ReportResult.Success("", context.sceneId, true))
        })
    }
}
