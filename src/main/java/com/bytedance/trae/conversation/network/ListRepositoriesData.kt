/*
 * Gson model for one page of repositories, with an optional total count and a token for fetching
 * the next page.
 */
package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

data class ListRepositoriesData(
    @SerializedName("items") val items: List<GitRepository> = emptyList(),
    @SerializedName("total") val total: Long? = null,
    @SerializedName("next_page_token") val nextPageToken: String? = null
)
