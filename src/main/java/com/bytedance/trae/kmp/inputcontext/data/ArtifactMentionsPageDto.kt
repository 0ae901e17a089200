/*
 * Serializable page of artifact mentions; a missing items field decodes as an empty list, a
 * missing next_page_token as null.
 */
package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ArtifactMentionsPageDto(
    val items: List<ArtifactMentionItemDto> = emptyList(),
    @SerialName("next_page_token")
    val nextPageToken: String? = null,
)
