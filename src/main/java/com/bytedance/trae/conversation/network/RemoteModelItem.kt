package com.bytedance.trae.conversation.network

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * A model the server offers: its names, where its config comes from (built in, or a custom model
 * with config source 3), its MAX mode and thinking-effort levels, and the JSON it came as. Every
 * field has a default, so Gson builds it through the no-argument constructor and a field the
 * server leaves out keeps its default.
 */
data class RemoteModelItem(
    @SerializedName("id") val id: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("display_name") val displayName: String = name,
    @SerializedName("reasoning_effort") val reasoningEffortConfig: ReasoningEffortConfig? = null,
    @SerializedName("context_window_tokens") val contextWindowTokens: ContextWindowTokens? = null,
    @SerializedName("has_max_capability") val hasMaxCapability: Boolean = false,
    @SerializedName("is_builtin") val isBuiltin: Boolean = true,
    @SerializedName("config_source") val configSource: Int? = null,
    @SerializedName("provider") val provider: String? = null,
    @SerializedName("multimodal") val multimodal: Boolean? = null,
    @SerializedName("is_preset") val isPreset: Boolean? = null,
    /** The model's feature blocks as the server sends them (ModelFeaturesParser reads them). */
    @SerializedName("features") val features: String? = null,
    @Transient val rawModel: JsonObject? = null,
) {
    val hasThinkingCapability: Boolean
        get() = reasoningEffortConfig?.options?.isNotEmpty() == true

    companion object {
        private val AUTO = RemoteModelItem(id = "auto", name = "auto", displayName = "Auto")

        /** The server's automatic choice, offered first in every list. */
        fun auto(): RemoteModelItem = AUTO
    }
}
