/*
 * Wraps two copilot backend endpoints behind suspend calls: a JSON request for resource URLs and a
 * multipart upload. Each call builds its service anew from the provider's current base URL, so a
 * changed URL takes effect on the next call.
 */
package com.bytedance.trae.conversation.fileupload

import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.Multipart
import com.bytedance.retrofit2.http.POST
import com.bytedance.retrofit2.http.PartMap
import com.bytedance.retrofit2.mime.TypedOutput
import com.bytedance.trae.network.TraeHttpConnection
import com.bytedance.trae.network.response.BizResponse
import com.google.gson.annotations.SerializedName

/**
 * The copilot backend's resource API (at the base URL the provider gives when a call is made):
 * uploads a file as a resource and resolves resources to readable URLs.
 */
class ConversationCopilotResourceUploadApi(
    private val baseUrlProvider: () -> String,
) : ResourceUploadApi {
    override suspend fun getResourceUrl(request: GetResourceUrlRequest): GetResourceUrlResponse =
        service().getResourceUrl(request)

    /** Uploads one file; parts: the file and its text fields. */
    suspend fun uploadResource(parts: Map<String, TypedOutput>): BizResponse<UploadResourceData> =
        service().uploadResource(parts)

    private fun service(): Service =
        TraeHttpConnection.createService("resource_upload", Service::class.java, baseUrl = baseUrlProvider())

    /**
     * The upload's reply body; oid is the stored object's id, and it is null when the backend
     * sends none.
     */
    data class UploadResourceData(
        @SerializedName("oid")
        val oid: String? = null,
    )

    /**
     * Uses the same relative path as the image API's resource URL endpoint; the multipart call
     * sends each map entry as one named part.
     */
    private interface Service {
        @POST("api/ide/v1/get_resource_url")
        suspend fun getResourceUrl(@Body request: GetResourceUrlRequest): GetResourceUrlResponse

        @Multipart
        @POST("api/ide/v1/upload_resource")
        suspend fun uploadResource(@PartMap parts: Map<String, TypedOutput>): BizResponse<UploadResourceData>
    }
}
