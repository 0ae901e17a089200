package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

/** A cloud git repository the account can reach through its connected git provider. */
data class GitRepository(
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("full_name") val fullName: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("provider") val provider: String? = null,
    @SerializedName("default_branch") val defaultBranch: String? = null,
)
