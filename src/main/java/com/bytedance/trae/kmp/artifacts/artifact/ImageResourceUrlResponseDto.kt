/*
 * Serializable response holding a string-to-string map read from url_map; a body without that key
 * decodes to an empty map.
 */
package com.bytedance.trae.kmp.artifacts.artifact

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ImageResourceUrlResponseDto(
    @SerialName("url_map")
    val urlMap: Map<String, String> = emptyMap(),
)
