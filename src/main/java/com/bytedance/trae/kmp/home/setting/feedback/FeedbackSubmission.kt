/*
 * Holds one feedback report: account, type, description and remote attachments, plus optional
 * contact and context fields.
 */
package com.bytedance.trae.kmp.home.setting.feedback

import com.bytedance.trae.kmp.home.setting.viewmodel.FeedbackType

/**
 * Only the first four fields are required; the rest default to an empty string or null.
 */
data class FeedbackSubmission(
    val account: FeedbackAccount,
    val type: FeedbackType,
    val description: String,
    val attachments: List<FeedbackRemoteAttachment>,
    val contactInfo: String = "",
    val sessionId: String? = null,
    val errorCode: String? = null,
    val model: String? = null,
    val modelStrategy: String? = null,
    val replyToMessageId: String? = null,
    val errorMessage: String? = null,
    val agentType: String? = null
)
