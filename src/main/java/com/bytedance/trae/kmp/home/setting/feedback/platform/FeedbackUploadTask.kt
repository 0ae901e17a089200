/*
 * A cancellable upload handle that also reports whether it was cancelled.
 */
package com.bytedance.trae.kmp.home.setting.feedback.platform

import com.bytedance.trae.kmp.home.setting.feedback.FeedbackCancellable

interface FeedbackUploadTask : FeedbackCancellable {
    val cancelled: Boolean
}
