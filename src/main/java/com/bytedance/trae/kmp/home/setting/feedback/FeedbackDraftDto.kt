/*
 * Serializable feedback draft snapshot; every field has a default, so absent keys decode to it.
 */
package com.bytedance.trae.kmp.home.setting.feedback

import kotlinx.serialization.Serializable

@Serializable
internal data class FeedbackDraftDto(
    val type: String? = null,
    val description: String = "",
    val attachments: List<FeedbackDraftAttachmentDto> = emptyList(),
    val contactInfo: String = ""
)
