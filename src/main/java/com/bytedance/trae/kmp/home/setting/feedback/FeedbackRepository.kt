/*
 * Contract for feedback networking: preparing enterprise uploads for a list of object keys,
 * fetching a consumer upload credential for each media item, and submitting the finished feedback.
 */
package com.bytedance.trae.kmp.home.setting.feedback

interface FeedbackRepository {
    suspend fun prepareEnterpriseUpload(
        account: FeedbackAccount,
        objectKeys: List<String>,
    ): Map<String, String>

    suspend fun consumerUploadCredential(
        account: FeedbackAccount,
        media: FeedbackPickedMedia,
    ): FeedbackConsumerUploadCredential?

    suspend fun submit(submission: FeedbackSubmission): FeedbackSubmitResult
}
