/*
 * Posts a subtask result with the same safeCall wrapping as the report API. Unlike that API, it
 * uses a nullable payload type T?, so a Success may carry no data.
 */
package com.bytedance.trae.im.service

import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.POST
import com.bytedance.trae.network.TraeHttpConnection
import com.bytedance.trae.network.response.BizResponse
import com.bytedance.trae.network.response.HttpDataResult
import java.util.concurrent.CancellationException

/**
 * 把子任务结果写回后端。
 *
 * 接口: POST /api/stream/v1/subtask/result
 */
interface ISubTaskResultApi {

    @POST("api/stream/v1/subtask/result")
    suspend fun postSubTaskResult(
        @Body request: SubTaskResultRequest,
    ): BizResponse<SubTaskResultResponse?>

    companion object {
        // The service is created per call with the tag "subtask_result". The lambda receives it as
        // its receiver and may call only postSubTaskResult.
        suspend fun <T> safeCall(
            call: suspend ISubTaskResultApi.() -> BizResponse<T?>
        ): HttpDataResult<T?> {
            return try {
                val resp = call(
                    TraeHttpConnection.createService("subtask_result", ISubTaskResultApi::class.java)
                )
                if (resp != null) {
                    HttpDataResult.Success(resp, null)
                } else {
                    HttpDataResult.Error(-1005, "BizResponse is null", Exception("BizResponse is null"))
                }
            } catch (e: CancellationException) {
                HttpDataResult.Error(-1001, "", e)
            } catch (e: Throwable) {
                HttpDataResult.Error(-1000, "", e)
            }
        }
    }
}
