/*
 * Shared no-op task: it is never cancelled, and cancel does nothing.
 */
package com.bytedance.trae.kmp.home.setting.feedback.platform

internal object CompletedFeedbackUploadTask : FeedbackUploadTask {
    override val cancelled: Boolean = false

    override fun cancel() = Unit
}
