package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

/** A branch of a cloud git repository. */
data class GitBranch(
    @SerializedName("name") val name: String? = null,
    @SerializedName("is_default") val isDefault: Boolean = false,
)
