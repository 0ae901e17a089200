/*
 * Requests an ASR credential over HTTP and wraps the outcome as a result value instead of
 * throwing. The interface declares the POST call, and the companion helper builds the service
 * against VoiceChatApiPaths.HOST with JSON and mobile-source headers, sends forceRefresh in the
 * body, and maps failures to error codes.
 */
package com.bytedance.trae.conversation.voice.network

import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.POST
import com.bytedance.trae.conversation.voice.VoiceChatApiPaths
import com.bytedance.trae.network.TraeHttpConnection
import com.bytedance.trae.network.response.BizResponse
import com.bytedance.trae.network.response.HttpDataResult
import java.util.concurrent.CancellationException

/**
 * ASR 凭证接口 —— /api/stream/v1/asrCredential。
 */
interface IAsrCredentialApi {

    @POST("api/stream/v1/asrCredential")
    suspend fun getCredential(
        @Body request: AsrCredentialRequest
    ): BizResponse<AsrCredentialData>

    companion object {
        /**
         * 以自定义 BaseUrl 和请求头创建服务并请求凭证。
         * 取消时返回错误码 -1001，其他异常返回 -1000。
         */
        suspend fun getCredential(forceRefresh: Boolean): HttpDataResult<AsrCredentialData> {
            return try {
                val service = TraeHttpConnection.createService(
                    "asr_credential",
                    IAsrCredentialApi::class.java,
                    baseUrl = VoiceChatApiPaths.HOST,
                    headers = mapOf(
                        "Content-Type" to "application/json",
                        "x-audio-source" to "mobile"
                    )
                )
                // The forceRefresh flag is passed through unchanged as the request body.
                val response = service.getCredential(
                    AsrCredentialRequest(forceRefresh = forceRefresh)
                )
                HttpDataResult.Success(response)
            } catch (e: CancellationException) {
                // This branch must stay before the Throwable branch, or coroutine cancellation
                // would be reported as -1000; here it is returned as an error rather than
                // rethrown.
                HttpDataResult.Error(-1001, "", e)
            } catch (e: Throwable) {
                // Any other failure, such as a service-creation or request error, becomes -1000
                // with an empty message.
                HttpDataResult.Error(-1000, "", e)
            }
        }
    }
}
