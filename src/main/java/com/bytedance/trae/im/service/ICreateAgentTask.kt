/*
 * Creates an agent task and reads the server's reply by hand. The endpoint returns raw text, so
 * createAgentTaskRawCall can split the envelope itself. HTTP failures and thrown exceptions become
 * HttpDataResult.Error. Any envelope that parses becomes Success, even for a business error, and
 * its BizResponse.data is filled only when the code is 200. For other codes, the RawCallResult
 * keeps the raw data and an ErrorDetail read from it. Coroutine cancellation is rethrown
 * untouched.
 */
package com.bytedance.trae.im.service

import com.bytedance.retrofit2.SsResponse
import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.POST
import com.bytedance.trae.network.TraeHttpConnection
import com.bytedance.trae.network.response.BizResponse
import com.bytedance.trae.network.response.HttpDataResult
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName
import java.util.concurrent.CancellationException

/** Creates an agent task (a new conversation or a message sent in one). */
interface ICreateAgentTask {
    /**
     * Returns the body as a plain String so data can be inspected before choosing the type to read
     * it as.
     */
    @POST("api/solo_hub/v1/conversations/tasks")
    suspend fun createAgentTask(@Body request: CreateTaskRequest): SsResponse<String>

    /** The task's conversation as the server created or updated it. */
    data class Task(
        @SerializedName("id") val id: String? = null,
        @SerializedName("cli_conversation_id") val cliConversationId: String? = null,
        @SerializedName("user_id") val userId: String? = null,
        @SerializedName("cli_id") val cliId: String? = null,
        @SerializedName("title") val title: String? = null,
        @SerializedName("status") val status: String? = null,
        @SerializedName("latest_task_id") val latestTaskId: String? = null,
        @SerializedName("created_at") val createdAt: String? = null,
        @SerializedName("updated_at") val updatedAt: String? = null,
        @SerializedName("cli_conversation_status") val cliConversationStatus: Int? = null,
        @SerializedName("owner_project_id") val ownerProjectId: String? = null,
        @SerializedName("latest_project_id") val latestProjectId: String? = null,
        @SerializedName("owner_project_absolute_path") val ownerProjectAbsolutePath: String? = null,
        @SerializedName("owner_project_work_space_status") val ownerProjectWorkSpaceStatus: String? = null,
        @SerializedName("is_default_folder") val isDefaultFolder: Boolean? = null,
    )

    /**
     * A successful create: the conversation as a Task, the new task's id and the id of the message
     * that was sent.
     */
    data class CreateTaskResponse(
        @SerializedName("task") val task: Task? = null,
        @SerializedName("task_id") val taskId: String? = null,
        @SerializedName("message_id") val messageId: String? = null,
    )

    /** Why a task was refused (parallel limit): the reason and the limit. */
    data class ErrorDetail(
        @SerializedName("block_reason") val blockReason: Int? = null,
        @SerializedName("limit") val limit: Int = 0,
    )

    /** The call's outcome, with the envelope's data kept raw for the error handlers. */
    data class RawCallResult(
        val result: HttpDataResult<CreateTaskResponse>,
        val errorData: JsonElement? = null,
        val errorDetail: ErrorDetail? = null,
    )

    companion object {
        // Shared by every call to read envelope data as CreateTaskResponse or ErrorDetail.
        private val gson = Gson()

        suspend fun createAgentTaskRawCall(request: CreateTaskRequest): RawCallResult = try {
            val response = TraeHttpConnection.createService("create_agent_task", ICreateAgentTask::class.java)
                .createAgentTask(request)
            // A non-2xx HTTP status stops here, with the status code and reason phrase; the body
            // is never read.
            if (!response.isSuccessful) {
                RawCallResult(HttpDataResult.Error(response.code(), response.message().orEmpty(), null))
            } else {
                // A body that is not a JSON object, an empty one included, throws here and ends in
                // the -1000 error below.
                val envelope = JsonParser.parseString(response.body().orEmpty()).asJsonObject
                // Reads a top-level string field; a missing key, a JSON null, an object or an
                // array gives null instead of throwing.
                fun text(key: String) = envelope.get(key)?.takeIf { it.isJsonPrimitive }?.asString
                // A JSON null data is treated as absent, so neither the payload nor errorData ever
                // holds a JsonNull.
                val data = envelope.get("data")?.takeIf { !it.isJsonNull }
                // A missing code counts as 0, which is not 200, so the reply is handled as a
                // business error. A code that cannot be read as a number throws and becomes the
                // -1000 error.
                val code = envelope.get("code")?.asLong ?: 0L
                // Only code 200 reads data as a type. For example, code 200 with data
                // {"task_id":"t1"} gives CreateTaskResponse(taskId = "t1"), while any other code
                // leaves data null.
                val bizResp = BizResponse(
                    code = code,
                    message = text("message"),
                    msg = text("msg"),
                    data = data?.takeIf { code == 200L }?.let { gson.fromJson(it, CreateTaskResponse::class.java) },
                    activityMessage = text("activity_message"),
                )
                // Business errors still come back as Success, and callers check bizResp.code. For
                // a non-200 code, errorData holds data raw, and errorDetail reads it only when it
                // is an object; an absent limit stays 0.
                RawCallResult(
                    HttpDataResult.Success(bizResp, response),
                    errorData = data.takeIf { code != 200L },
                    errorDetail = data?.takeIf { code != 200L && it.isJsonObject }?.let { gson.fromJson(it, ErrorDetail::class.java) },
                )
            }
        } catch (e: CancellationException) {
            // Rethrown so cancelling the coroutine stops the caller instead of being reported as a
            // failed call.
            throw e
        } catch (e: Throwable) {
            // Any other throwable, from building the service to parsing, becomes code -1000 with
            // the exception's message, or an empty message when it has none.
            RawCallResult(HttpDataResult.Error(-1000, e.message.orEmpty(), e))
        }
    }
}
