/*
 * Describes one feedback attachment and its upload status; remoteReference and localPreviewUri
 * default to null.
 */
package com.bytedance.trae.kmp.home.setting.feedback

data class FeedbackAttachment(
    val id: String,
    val displayName: String,
    val mimeType: String,
    val sizeBytes: Long,
    val kind: FeedbackAttachmentKind,
    val status: FeedbackUploadStatus,
    val remoteReference: String? = null,
    val localPreviewUri: String? = null,
)
