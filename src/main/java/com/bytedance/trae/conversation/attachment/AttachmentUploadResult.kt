/*
 * An upload either yields a remote URI or fails, with a flag saying whether a retry may help.
 */
package com.bytedance.trae.conversation.attachment

sealed interface AttachmentUploadResult {
    data class Success(val remoteUri: String) : AttachmentUploadResult
    data class Failed(val retryable: Boolean) : AttachmentUploadResult
}
