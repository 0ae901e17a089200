/*
 * Wraps the image token endpoint and the shared resource URL endpoint, building the service from
 * the provider's current base URL on every call. getImageUrls fixes the request's biz type to
 * Image and returns just the URL map.
 */
package com.bytedance.trae.conversation.imageupload

import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.POST
import com.bytedance.trae.conversation.fileupload.BizType
import com.bytedance.trae.conversation.fileupload.GetResourceUrlRequest
import com.bytedance.trae.conversation.fileupload.GetResourceUrlResponse
import com.bytedance.trae.network.TraeHttpConnection
import com.bytedance.trae.network.response.BizResponse

/**
 * The copilot backend's image API (at the base URL the provider gives when a call is made): the
 * short-lived credential for uploading to the image store, and readable URLs of uploaded images.
 */
class ConversationCopilotImageUploadApi(
    private val baseUrlProvider: () -> String,
) {
    /**
     * The response is returned whole; callers check isSuccess and data themselves.
     */
    suspend fun getStsToken(): BizResponse<StsTokenResponse> = service().getStsToken()

    /** URL by image id; ids the backend cannot resolve are left out. */
    suspend fun getImageUrls(imageIds: List<String>): Map<String, String> =
        service().getResourceUrl(GetResourceUrlRequest(imageIds, BizType.Image)).urlMap

    /**
     * Passes its own name to createService, distinct from the resource API's, though both post to
     * the same URL path.
     */
    private fun service(): Service =
        TraeHttpConnection.createService("image_upload", Service::class.java, baseUrl = baseUrlProvider())

    private interface Service {
        @GET("api/ide/v1/image_upload_token")
        suspend fun getStsToken(): BizResponse<StsTokenResponse>

        @POST("api/ide/v1/get_resource_url")
        suspend fun getResourceUrl(@Body request: GetResourceUrlRequest): GetResourceUrlResponse
    }
}
