/*
 * Receives the outcome of a media pick: the picked items, a failure message, or cancellation.
 */
package com.bytedance.trae.kmp.home.setting.feedback

interface FeedbackMediaPickCallback {
    fun onPicked(media: List<FeedbackPickedMedia>)
    fun onFailure(message: String?)
    fun onCancelled()
}
