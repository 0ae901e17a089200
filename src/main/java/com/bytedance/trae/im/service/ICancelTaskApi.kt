/*
 * Retrofit-style POST that cancels a conversation's task.
 */
package com.bytedance.trae.im.service

import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.POST
import com.bytedance.trae.network.response.BizResponse
import com.google.gson.annotations.SerializedName

/** Cancels a conversation's running task. */
interface ICancelTaskApi {
    @POST("api/solo_hub/v1/conversations/tasks/cancel")
    suspend fun cancelTask(@Body request: CancelTaskRequest): BizResponse<CancelTaskResponse>
}

/**
 * convId is required and taskId may be null.
 */
data class CancelTaskRequest(
    @SerializedName("conv_id") val convId: String,
    @SerializedName("task_id") val taskId: String?,
)

/**
 * Carries no fields, so only the BizResponse envelope matters.
 */
class CancelTaskResponse
