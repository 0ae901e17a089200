/*
 * Declares a GET endpoint for task templates and a helper that routes each call through
 * TraeHttpConnection.safeCall, passing this interface's class, a tag, default headers and the
 * accepted business codes, with the caller's lambda run against the API.
 */
package com.bytedance.trae.conversation.network

import com.bytedance.retrofit2.http.GET
import com.bytedance.trae.network.DebugSettings
import com.bytedance.trae.network.TraeHttpConnection
import com.bytedance.trae.network.response.BizResponse
import com.bytedance.trae.network.response.HttpDataResult

internal interface IGetTaskTemplatesApi {

    @GET("api/solo_hub/v1/conversations/tasks/templates")
    suspend fun getTaskTemplates(): BizResponse<TaskTemplatesData>

    companion object {
        // Only business code 200 is passed as success.
        private val SUCCESS_CODES = setOf(200L)
        // A getter, so the headers are rebuilt from DebugSettings on every safeCall.
        private val DEFAULT_HEADERS: Map<String, String>
            get() = DebugSettings.buildDefaultHeaders()

        suspend fun <T> safeCall(
            call: suspend IGetTaskTemplatesApi.() -> BizResponse<T>
        ): HttpDataResult<T> = TraeHttpConnection.safeCall<IGetTaskTemplatesApi, T>(
            tag = "task_templates",
            daoType = IGetTaskTemplatesApi::class.java,
            commonHeaders = DEFAULT_HEADERS,
            call = call,
            bizSuccessCodes = SUCCESS_CODES,
        )
    }
}
