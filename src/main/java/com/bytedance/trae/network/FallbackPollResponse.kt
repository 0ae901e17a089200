/*
 * Gson maps the "msgs" array of a poll reply, which is an empty list when built in Kotlin without
 * arguments.
 */
package com.bytedance.trae.network

import com.google.gson.annotations.SerializedName

data class FallbackPollResponse(
    @SerializedName("msgs")
    val msgs: List<WsMessage> = emptyList()
)
