/*
 * Task for uploads that never start: its constructor reports onFailure at once, and cancel does
 * nothing.
 */
package com.bytedance.trae.kmp.home.setting.feedback.platform

internal class FailedFeedbackUploadTask(
    callback: FeedbackUploadEngineCallback,
    message: String?,
) : FeedbackUploadTask {
    override val cancelled: Boolean = false

    init {
        callback.onFailure(message)
    }

    override fun cancel() = Unit
}
