package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

/**
 * List branches response data
 */
data class ListBranchesData(
    @SerializedName("items")
    val items: List<GitBranch> = emptyList(),

    @SerializedName("total")
    val total: Long? = null,

    @SerializedName("next_page_token")
    val nextPageToken: String? = null
)
