/*
 * Describes one picked media item; source is untyped, and an engine fails on a source it cannot
 * read.
 */
package com.bytedance.trae.kmp.home.setting.feedback.platform

data class FeedbackMediaHandle(
    val id: String,
    val displayName: String,
    val mimeType: String,
    val sizeBytes: Long,
    val localPreviewUri: String? = null,
    val source: Any,
)
