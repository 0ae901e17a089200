package com.bytedance.trae.im.service

import com.google.gson.annotations.SerializedName

/** Body of POST api/solo_hub/v1/conversations/tasks/confirm: the user's decision on a paused step. */
data class ConfirmTaskRequest(
    @SerializedName("conv_id") val convId: String,
    @SerializedName("task_id") val taskId: String?,
    @SerializedName("plan_item_id") val planItemId: String?,
    @SerializedName("tool_name") val toolName: String?,
    @SerializedName("decision") val decision: String,
    @SerializedName("params") val params: String?,
)
