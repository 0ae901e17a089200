/*
 * Deserialized response holding an optional message and a map of pre-signed URLs keyed by string.
 */
package com.bytedance.trae.kmp.home.setting.feedback

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing fields decode to null and an empty map.
 */
@Serializable
internal data class FeedbackPreSignedUrlResponseDto(
    val message: String? = null,
    @SerialName("pre_signed_urls")
    val preSignedUrls: Map<String, String> = emptyMap(),
)
