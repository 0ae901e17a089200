/*
 * Response body holding the url_map and converged_url_map string maps; a field absent from the
 * JSON decodes as an empty map.
 */
package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ResourceUrlResponseDto(
    @SerialName("url_map") val urlMap: Map<String, String> = emptyMap(),
    @SerialName("converged_url_map") val convergedUrlMap: Map<String, String> = emptyMap()
)
