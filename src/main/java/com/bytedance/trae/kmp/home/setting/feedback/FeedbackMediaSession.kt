/*
 * Media operations for feedback: pick, upload to consumer or enterprise storage, clean up, close.
 */
package com.bytedance.trae.kmp.home.setting.feedback

interface FeedbackMediaSession {
    /**
     * Picking and both uploads return a cancellable handle and report through callbacks.
     */
    fun pick(maxSelectionCount: Int, callback: FeedbackMediaPickCallback): FeedbackCancellable
    fun uploadToConsumer(
        mediaId: String,
        credential: FeedbackConsumerUploadCredential,
        callback: FeedbackMediaUploadCallback
    ): FeedbackCancellable
    /**
     * Enterprise upload takes an object key, signed URL and content type.
     */
    fun uploadToEnterprise(
        mediaId: String,
        objectKey: String,
        signedUrl: String,
        contentType: String,
        callback: FeedbackMediaUploadCallback
    ): FeedbackCancellable
    fun deleteLocalPreview(localPreviewUri: String)
    fun discard(mediaId: String)
    fun close()
}
