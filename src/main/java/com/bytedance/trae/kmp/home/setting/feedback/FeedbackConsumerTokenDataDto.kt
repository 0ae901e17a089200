/*
 * Wraps an optional nested token object that stays null when the JSON omits it.
 */
package com.bytedance.trae.kmp.home.setting.feedback

import kotlinx.serialization.Serializable

@Serializable
internal data class FeedbackConsumerTokenDataDto(
    val stsToken: FeedbackConsumerStsTokenDto? = null,
)
