/*
 * Serializable feedback draft attachment: a type, a remote reference and an optional local preview
 * URI.
 */
package com.bytedance.trae.kmp.home.setting.feedback

import kotlinx.serialization.Serializable

@Serializable
internal data class FeedbackDraftAttachmentDto(
    val type: String,
    val remoteRef: String,
    val localPreviewUri: String? = null,
)
