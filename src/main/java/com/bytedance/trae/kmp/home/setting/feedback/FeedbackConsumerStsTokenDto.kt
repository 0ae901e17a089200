/*
 * Decodes a credential set from JSON, reading three fields from capitalized keys; absent fields
 * become empty strings.
 */
package com.bytedance.trae.kmp.home.setting.feedback

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class FeedbackConsumerStsTokenDto(
    @SerialName("AccessKeyId") val accessKeyId: String = "",
    @SerialName("SecretAccessKey") val secretAccessKey: String = "",
    @SerialName("SessionToken") val sessionToken: String = "",
    val serviceId: String = "",
) {
    /**
     * Fails if any of the four fields is empty or whitespace-only.
     */
    val isValid: Boolean
        get() = accessKeyId.isNotBlank() &&
            secretAccessKey.isNotBlank() &&
            sessionToken.isNotBlank() &&
            serviceId.isNotBlank()
}
