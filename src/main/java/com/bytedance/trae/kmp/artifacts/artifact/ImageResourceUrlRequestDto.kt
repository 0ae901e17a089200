/*
 * Serializable request body that pairs a list of image URIs with a business type under snake_case
 * JSON keys.
 */
package com.bytedance.trae.kmp.artifacts.artifact

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ImageResourceUrlRequestDto(
    @SerialName("uri_list")
    val uriList: List<String>,
    @SerialName("biz_type")
    val bizType: String,
)
