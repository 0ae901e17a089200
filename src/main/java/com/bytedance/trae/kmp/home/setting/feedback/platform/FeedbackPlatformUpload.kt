/*
 * Carries one enterprise upload: the media handle with its object key, signed URL and content
 * type.
 */
package com.bytedance.trae.kmp.home.setting.feedback.platform

internal sealed interface FeedbackPlatformUpload {
    data class Enterprise(
        val media: FeedbackMediaHandle,
        val objectKey: String,
        val signedUrl: String,
        val contentType: String,
    ) : FeedbackPlatformUpload
}
