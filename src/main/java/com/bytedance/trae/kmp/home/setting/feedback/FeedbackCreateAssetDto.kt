/*
 * Serializable asset entry: type is required, while url and objectKey default to null.
 */
package com.bytedance.trae.kmp.home.setting.feedback

import kotlinx.serialization.Serializable

@Serializable
internal data class FeedbackCreateAssetDto(
    val type: String,
    val url: String? = null,
    val objectKey: String? = null,
)
