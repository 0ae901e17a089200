/*
 * Sends a cancel request for a checkpoint decision, building the request from the conversation id
 * and the decision's task id.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.conversation.chat.checkpoint.CheckpointDecision
import com.bytedance.trae.im.service.CancelTaskRequest
import com.bytedance.trae.im.service.CancelTaskResponse
import com.bytedance.trae.im.service.ICancelTaskApi
import com.bytedance.trae.network.response.BizResponse

/** 根据 checkpoint 决策调用取消任务接口。 */
internal suspend fun ICancelTaskApi.cancelTaskForDecision(
    convId: String,
    decision: CheckpointDecision
): BizResponse<CancelTaskResponse> {
    // Callers must pass a Cancel decision; any other subtype throws ClassCastException here.
    val cancelDecision = decision as CheckpointDecision.Cancel
    val params = CancelTaskRequest(
        convId,
        cancelDecision.taskId
    )
    return cancelTask(params)
}
