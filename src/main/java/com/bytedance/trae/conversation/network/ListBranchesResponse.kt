package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

/**
 * List branches API response wrapper
 */
data class ListBranchesResponse(
    @SerializedName("code")
    val code: Int,

    @SerializedName("message")
    val message: String? = null,

    @SerializedName("data")
    val data: ListBranchesData? = null
)
