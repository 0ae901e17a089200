/*
 * Serializable response wrapper: if a field is missing, it decodes as false or null.
 */
package com.bytedance.trae.kmp.home.setting.feedback

import kotlinx.serialization.Serializable

@Serializable
internal data class FeedbackConsumerTokenDto(
    val success: Boolean = false,
    val data: FeedbackConsumerTokenDataDto? = null,
)
