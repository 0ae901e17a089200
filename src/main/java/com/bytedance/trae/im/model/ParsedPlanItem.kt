package com.bytedance.trae.im.model

import com.google.gson.annotations.SerializedName

/** One step of an agent reply's plan: the tool it calls and, where the tool needs the user's confirmation, its state. */
data class ParsedPlanItem(
    @SerializedName("id") val id: String? = null,
    @SerializedName("agent_run_id") val agentRunId: String? = null,
    @SerializedName("tool_call_info") val toolCallInfo: ParsedToolCallInfo? = null,
    @SerializedName("confirm_info") val confirmInfo: ConfirmInfo? = null,
    @SerializedName("thought") val thought: String? = null,
)
