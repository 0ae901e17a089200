package com.bytedance.trae.im.model

import com.google.gson.annotations.SerializedName

/** A tool call of an agent reply: its plan item, the tool, and whether it waits for the user's confirmation. */
data class ParsedToolCallInfo(
    @SerializedName("plan_item_id") val planItemId: String? = null,
    @SerializedName("tool_name") val toolName: String? = null,
    @SerializedName("confirm_status") val confirmStatus: String? = null,
    @SerializedName("result") val result: Result? = null,
) {
    /** The tool's result: its status and its data (a JSON text). */
    data class Result(
        @SerializedName("status") val status: String? = null,
        @SerializedName("data") val data: String? = null,
    )

    val isWaitingConfirm: Boolean get() = confirmStatus == "pending"
}
