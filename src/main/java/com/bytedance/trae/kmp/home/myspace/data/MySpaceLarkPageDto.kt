/*
 * Deserializes a snake_case JSON page of documents and converts it all-or-nothing into the domain
 * page.
 */
package com.bytedance.trae.kmp.home.myspace.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class MySpaceLarkPageDto(
    val items: List<MySpaceLarkDocumentDto>,
    @SerialName("has_more")
    val hasMore: Boolean = false,
    @SerialName("next_page_token")
    val nextPageToken: String? = null,
) {
    // Returns null as soon as any document cannot be converted.
    fun toDomain(): MySpaceLarkPage? {
        val parsedItems = items.map { it.toDomain() ?: return null }
        // The token is kept only when has_more is true, so an absent has_more ends paging.
        return MySpaceLarkPage(
            items = parsedItems,
            nextPageToken = nextPageToken?.takeIf { hasMore },
        )
    }
}
