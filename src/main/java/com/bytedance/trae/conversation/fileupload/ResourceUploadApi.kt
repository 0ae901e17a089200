/*
 * Implemented by ConversationCopilotResourceUploadApi, for callers that only resolve URLs.
 */
package com.bytedance.trae.conversation.fileupload

/** The backend's resource store: readable URLs for uploaded resources. */
interface ResourceUploadApi {
    suspend fun getResourceUrl(request: GetResourceUrlRequest): GetResourceUrlResponse
}
