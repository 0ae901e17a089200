package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

/** A task template as the server lists it: a prompt to send (type send_prompt) or the connect-desktop entry. */
data class TaskTemplate(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("title") val title: String = "",
    @SerializedName("icon") val icon: String = "",
    @SerializedName("type") val type: String = "",
    @SerializedName("prompt") val prompt: String = "",
    @SerializedName("git_prompt") val gitPrompt: String? = null,
    @SerializedName("max_show_count") val maxShowCount: Int = -1,
)
