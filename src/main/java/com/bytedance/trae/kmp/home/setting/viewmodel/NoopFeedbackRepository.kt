/*
 * Gives a repository that does nothing, used by default so the view model can be built without a
 * real backend.
 */
package com.bytedance.trae.kmp.home.setting.viewmodel

import com.bytedance.trae.kmp.home.setting.feedback.FeedbackAccount
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackPickedMedia
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackRepository
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackSubmission
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackSubmitResult

/**
 * Each call returns at once without side effects.
 */
internal object NoopFeedbackRepository : FeedbackRepository {
    /**
     * Returns an empty map for any object keys.
     */
    override suspend fun prepareEnterpriseUpload(
        account: FeedbackAccount,
        objectKeys: List<String>,
    ): Map<String, String> = emptyMap()
    /**
     * Every submission fails with a fixed message, so submitting with this default always ends in
     * failure.
     */
    override suspend fun submit(submission: FeedbackSubmission): FeedbackSubmitResult.Failure =
        FeedbackSubmitResult.Failure("Feedback repository is not configured")
    /**
     * The Nothing? return type means this can only ever yield null, so no upload credential is
     * ever offered.
     */
    override suspend fun consumerUploadCredential(account: FeedbackAccount, media: FeedbackPickedMedia): Nothing? = null
}
