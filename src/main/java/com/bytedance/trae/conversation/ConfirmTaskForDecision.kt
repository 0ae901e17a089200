/*
 * Sends a confirm request for a checkpoint decision. The task, plan item and tool come from the
 * decision, while the decision string and optional params are passed through as given.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.conversation.chat.checkpoint.CheckpointDecision
import com.bytedance.trae.im.service.ConfirmTaskRequest
import com.bytedance.trae.im.service.ConfirmTaskResponse
import com.bytedance.trae.im.service.IConfirmTaskApi
import com.bytedance.trae.network.response.BizResponse

/** 根据 checkpoint 决策调用确认任务接口。 */
internal suspend fun IConfirmTaskApi.confirmTaskForDecision(
    convId: String,
    decision: CheckpointDecision,
    decisionStr: String,
    params: String?
): BizResponse<ConfirmTaskResponse> {
    // The third constructor parameter keeps its default value.
    val confirmParams = ConfirmTaskRequest(
        convId = convId,
        taskId = decision.taskId,
        planItemId = decision.planItemId,
        toolName = decision.toolName,
        decision = decisionStr,
        params = params
    )
    // Any decision subtype is accepted here, unlike the cancel call, since only base-type fields
    // are read.
    return confirmTask(confirmParams)
}
