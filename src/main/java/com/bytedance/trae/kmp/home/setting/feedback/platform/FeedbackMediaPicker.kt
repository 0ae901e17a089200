/*
 * Picks up to maxSelectionCount media items, then passes them or an error to callback.
 */
package com.bytedance.trae.kmp.home.setting.feedback.platform

interface FeedbackMediaPicker {
    fun pick(
        maxSelectionCount: Int,
        callback: (Result<List<FeedbackMediaHandle>>) -> Unit,
    ): FeedbackUploadTask
}
