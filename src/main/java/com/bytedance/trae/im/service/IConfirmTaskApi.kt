/*
 * Declares a Retrofit POST endpoint that confirms a conversation task, plus a companion helper
 * that wraps calls to it. The helper passes the caller's lambda to TraeHttpConnection.safeCall,
 * along with a fixed tag, this interface's class, headers and accepted business codes.
 */
package com.bytedance.trae.im.service

import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.POST
import com.bytedance.trae.network.DebugSettings
import com.bytedance.trae.network.TraeHttpConnection
import com.bytedance.trae.network.response.BizResponse
import com.bytedance.trae.network.response.HttpDataResult

/**
 * 批准执行任务API
 */
interface IConfirmTaskApi {

    /**
     * 批准执行任务接口
     * POST /api/solo_hub/v1/conversations/tasks/confirm
     */
    @POST("api/solo_hub/v1/conversations/tasks/confirm")
    suspend fun confirmTask(
        @Body request: ConfirmTaskRequest
    ): BizResponse<ConfirmTaskResponse>

    companion object {
        // Business code 200 is the only success code passed on.
        private val SUCCESS_CODES = setOf(200L)

        /**
         * 默认请求头，每次调用时重新生成
         */
        private val DEFAULT_HEADERS: Map<String, String>
            get() = DebugSettings.buildDefaultHeaders()

        // The caller supplies the request through the lambda, for example {
        // it.confirmTask(request) }.
        suspend fun <T> safeCall(
            call: suspend (IConfirmTaskApi) -> BizResponse<T>,
        ): HttpDataResult<T> {
            return TraeHttpConnection.safeCall(
                tag = "confirm_task",
                daoType = IConfirmTaskApi::class.java,
                commonHeaders = DEFAULT_HEADERS,
                call = call,
                bizSuccessCodes = SUCCESS_CODES,
            )
        }
    }
}
