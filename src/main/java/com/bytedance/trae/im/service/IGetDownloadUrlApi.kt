/*
 * Asks the server for download URLs of a conversation's files. The request lists the paths and
 * says whether the conversation runs locally. The raw call wraps the typed envelope as Success,
 * turns thrown errors into Error with code -1000, and lets cancellation pass through.
 */
package com.bytedance.trae.im.service

import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.POST
import com.bytedance.trae.network.TraeHttpConnection
import com.bytedance.trae.network.response.BizResponse
import com.bytedance.trae.network.response.HttpDataResult
import com.google.gson.annotations.SerializedName
import java.util.concurrent.CancellationException

/** Download URLs of a conversation's files on the user's machine, by the path the hub serves them under. */
data class GetDownloadUrlRequest(
    @SerializedName("paths") val paths: List<String>,
    @SerializedName("conversation_id") val conversationId: String,
    @SerializedName("cli_id") val cliId: String,
    @SerializedName("is_local") val isLocal: Boolean,
)

/**
 * Keyed by the requested paths; a null map means the reply carried none.
 */
data class GetDownloadUrlResponse(
    @SerializedName("url_map") val urlMap: Map<String, String>? = null,
)

/**
 * Retrofit-style declaration; the service is built by the companion's raw call.
 */
interface IGetDownloadUrlApi {
    @POST("api/solo_hub/v1/conversations/artifact/download_url")
    suspend fun getDownloadUrl(@Body request: GetDownloadUrlRequest): BizResponse<GetDownloadUrlResponse>

    companion object {
        /** The call's outcome as it came: a transport failure is an Error, a business failure a Success to check. */
        suspend fun getDownloadUrlRawCall(request: GetDownloadUrlRequest): HttpDataResult<GetDownloadUrlResponse> =
            try {
                // The whole BizResponse is wrapped, so a non-200 business code still arrives as
                // Success for the caller to check.
                HttpDataResult.Success(
                    TraeHttpConnection.createService("get_download_url", IGetDownloadUrlApi::class.java).getDownloadUrl(request),
                )
            } catch (e: CancellationException) {
                // Rethrown so coroutine cancellation is not reported as a failed request.
                throw e
            } catch (e: Throwable) {
                // Network, parsing or service-building failures all map to code -1000, with the
                // exception's message or an empty string.
                HttpDataResult.Error(-1000, e.message.orEmpty(), e)
            }
    }
}
