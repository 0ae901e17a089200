package com.bytedance.trae.im.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/** A tool call of an agent's plan item: its id, the tool, what it was called with and, once run, its result. */
data class ParsedToolCallInfo(
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("params") val params: JsonObject? = null,
    @SerializedName("result") val result: Result? = null,
) {
    /** The tool's result: its status and its data, a JSON text. */
    data class Result(
        @SerializedName("status") val status: String? = null,
        @SerializedName("data") val data: String? = null,
    )
}
