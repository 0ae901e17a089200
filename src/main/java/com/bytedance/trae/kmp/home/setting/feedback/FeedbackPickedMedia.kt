/*
 * Holds one picked attachment's metadata; enterpriseObjectKey derives the storage key from id,
 * displayName, mimeType and kind.
 */
package com.bytedance.trae.kmp.home.setting.feedback

data class FeedbackPickedMedia(
    val id: String,
    val displayName: String,
    val mimeType: String,
    val sizeBytes: Long,
    val kind: FeedbackAttachmentKind,
    val localPreviewUri: String? = null,
)
