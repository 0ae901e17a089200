package com.bytedance.trae.im.model

import com.google.gson.annotations.SerializedName

/** One plan item of an agent reply: the agent run it belongs to and its tool call. */
data class ParsedPlanItem(
    @SerializedName("agent_run_id") val agentRunId: String? = null,
    @SerializedName("tool_call_info") val toolCallInfo: ParsedToolCallInfo? = null,
)
