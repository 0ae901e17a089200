/*
 * Reads one page of artifacts whose counts arrive as strings and turns it into a domain page. The
 * whole page is rejected if any part fails to convert.
 */
package com.bytedance.trae.kmp.home.myspace.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class MySpacePageDto(
    val items: List<MySpaceArtifactDto>,
    val total: String,
    @SerialName("pinned_count")
    val pinnedCount: String,
    @SerialName("next_page_token")
    val nextPageToken: String? = null,
) {

    /**
     * Returns null if any item converts to null or either count is not a valid Long. For example,
     * total "12" becomes 12L, while "12a" makes the whole page null.
     */
    fun toDomain(): MySpacePage? {
        val convertedItems = items.map { item ->
            item.toDomain() ?: return null
        }
        return MySpacePage(
            items = convertedItems,
            total = total.toLongOrNull() ?: return null,
            pinnedCount = pinnedCount.toLongOrNull() ?: return null,
            nextPageToken = nextPageToken,
        )
    }
}
