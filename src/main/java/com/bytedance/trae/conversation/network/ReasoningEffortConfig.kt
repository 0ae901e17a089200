package com.bytedance.trae.conversation.network

import com.google.gson.annotations.SerializedName

/** The thinking-effort levels a model offers and the one it uses when the user picked none. */
data class ReasoningEffortConfig(
    @SerializedName("options") val options: List<String> = emptyList(),
    @SerializedName("default_level") val defaultLevel: String? = null,
)
