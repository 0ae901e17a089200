/*
 * Gson-mapped sub-task settings from a voice response. agent_type and model_name are still parsed
 * but are marked deprecated with warnings. Each models entry stays a raw JsonObject, so its shape
 * is left to whoever reads it.
 */
package com.bytedance.trae.conversation.voice.network

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class VoiceSubTaskConfig(
    @Deprecated(
        message = "Sub task agent_type is fixed by client; this response field is ignored.",
        level = DeprecationLevel.WARNING
    )
    @SerializedName("agent_type")
    val agentType: String? = null,
    @Deprecated(
        message = "Use models instead; this response field is ignored.",
        level = DeprecationLevel.WARNING
    )
    @SerializedName("model_name")
    val modelName: String? = null,

    @SerializedName("models")
    val models: List<JsonObject>? = null
)
