/*
 * Reports failure for each pick and upload synchronously through the callback with a fixed
 * message, then returns one shared do-nothing cancellable; discard, preview deletion and close are
 * no-ops.
 */
package com.bytedance.trae.kmp.home.setting.feedback

internal object NoopFeedbackMediaSession : FeedbackMediaSession {
    /**
     * Shared by all three request methods; cancelling it does nothing since no work is pending.
     */
    private val completed = FeedbackCancellable {}

    override fun pick(maxSelectionCount: Int, callback: FeedbackMediaPickCallback): FeedbackCancellable {
        // The callback fires before pick returns, so callers get the failure before they hold the
        // cancellable.
        callback.onFailure("Feedback media session is not configured")
        return completed
    }

    override fun uploadToConsumer(
        mediaId: String,
        credential: FeedbackConsumerUploadCredential,
        callback: FeedbackMediaUploadCallback,
    ): FeedbackCancellable {
        callback.onFailure("Feedback media session is not configured")
        return completed
    }

    override fun uploadToEnterprise(
        mediaId: String,
        objectKey: String,
        signedUrl: String,
        contentType: String,
        callback: FeedbackMediaUploadCallback,
    ): FeedbackCancellable {
        callback.onFailure("Feedback media session is not configured")
        return completed
    }

    override fun discard(mediaId: String) = Unit

    override fun deleteLocalPreview(localPreviewUri: String) = Unit

    override fun close() = Unit
}
