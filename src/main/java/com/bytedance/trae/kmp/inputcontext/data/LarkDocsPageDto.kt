/*
 * Holds one page of document items decoded from JSON, with the has_more flag and the
 * next_page_token cursor.
 */
package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LarkDocsPageDto(
    val items: List<LarkDocumentItemDto>,
    @SerialName("has_more")
    val hasMore: Boolean,
    @SerialName("next_page_token")
    val nextPageToken: String? = null,
)
