/*
 * Tracks an attachment's mode and upload state, plus its remote URI and route once they are set.
 */
package com.bytedance.trae.conversation.attachment

data class AttachmentDraft(
    val id: String,
    val fileName: String,
    val mimeType: String,
    val fileSize: Long,
    val mode: AttachmentMode,
    val state: AttachmentState,
    val remoteUri: String? = null,
    val uploadRoute: UploadRoute? = null,
)
