package com.bytedance.trae.conversation.network

import com.google.gson.JsonObject

/** A model the server offers: its name and whether it has a MAX mode. */
data class RemoteModelItem(
    val name: String,
    val hasMaxCapability: Boolean = false,
    /** The name shown to the user; the model's own name when the server gives none. */
    val displayName: String = name,
    /** The model as the server sent it (config_name and the other fields only some callers read). */
    val rawModel: JsonObject? = null,
)
