/*
 * Posts a message report through a suspending Retrofit endpoint. The companion's safeCall runs any
 * caller lambda against a newly created service and turns every outcome into an HttpDataResult
 * instead of throwing.
 */
package com.bytedance.trae.im.service

import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.POST
import com.bytedance.trae.network.TraeHttpConnection
import com.bytedance.trae.network.response.BizResponse
import com.bytedance.trae.network.response.HttpDataResult
import java.util.concurrent.CancellationException

interface IReportMessageApi {
    @POST("api/solo_hub/v1/conversations/messages/reports")
    suspend fun reportMessage(@Body request: ReportMessageRequest): BizResponse<ReportMessageResponse>

    companion object {
        // A new service tagged "report_message" is created on each call. A non-null BizResponse is
        // wrapped as Success, and a null one becomes Error(-1005).
        suspend fun <T> safeCall(
            call: suspend IReportMessageApi.() -> BizResponse<T>
        ): HttpDataResult<T> {
            return try {
                val resp = call(
                    TraeHttpConnection.createService("report_message", IReportMessageApi::class.java)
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
