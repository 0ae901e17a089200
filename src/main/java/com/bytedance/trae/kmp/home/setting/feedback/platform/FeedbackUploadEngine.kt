/*
 * Starts a media upload to either the consumer target, using a credential, or the enterprise
 * target. Results go to the callback, and the returned task cancels the upload.
 */
package com.bytedance.trae.kmp.home.setting.feedback.platform

import com.bytedance.trae.kmp.home.setting.feedback.FeedbackConsumerUploadCredential

internal interface FeedbackUploadEngine {
    fun uploadToConsumer(
        media: FeedbackMediaHandle,
        credential: FeedbackConsumerUploadCredential,
        callback: FeedbackUploadEngineCallback,
    ): FeedbackUploadTask

    fun uploadToEnterprise(
        upload: FeedbackPlatformUpload.Enterprise,
        callback: FeedbackUploadEngineCallback,
    ): FeedbackUploadTask
}
