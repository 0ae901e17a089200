/*
 * Uploads a candidate over a given route, and cancels or cleans up uploads by id.
 */
package com.bytedance.trae.conversation.attachment

interface AttachmentUploadEngine {
    suspend fun upload(
        candidate: AttachmentCandidate,
        route: UploadRoute,
    ): AttachmentUploadResult

    fun cancel(id: String)

    fun cleanup(id: String)
}
