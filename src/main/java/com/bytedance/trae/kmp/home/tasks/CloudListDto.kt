/*
 * Decodes one page of items with kotlinx.serialization; absent JSON fields default to an empty
 * list and a null next-page token.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class CloudListDto(
    val items: List<DefinitionDto> = emptyList(),
    @SerialName("next_page_token")
    val nextPageToken: String? = null,
)
