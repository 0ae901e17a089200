package com.bytedance.trae.kmp.home.setting.feedback

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body asking for pre-signed URLs for the given object keys, with snake_case JSON names.
 * expires has no SerialName and defaults to 3600; kotlinx leaves default values out unless
 * encodeDefaults is enabled.
 */
@Serializable
internal data class FeedbackPreSignedUrlRequestDto(
    @SerialName("action_type")
    val actionType: Int,
    @SerialName("object_keys")
    val objectKeys: List<String>,
    val expires: Int = 3600,
)
