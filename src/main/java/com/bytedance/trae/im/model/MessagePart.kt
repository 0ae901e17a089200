package com.bytedance.trae.im.model

import com.google.gson.JsonObject

/** One part of a user query (the JSON list the input sends): its type ("text", "image", ...), text and data. */
data class MessagePart(
    val type: String? = null,
    val text: String? = null,
    val data: JsonObject? = null,
)
