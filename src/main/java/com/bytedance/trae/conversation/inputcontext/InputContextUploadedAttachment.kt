/*
 * Holds an uploaded file's URI, name, size and optional session ID.
 */
package com.bytedance.trae.conversation.inputcontext

data class InputContextUploadedAttachment(
    val uri: String,
    val filename: String,
    val fileSize: Long = 0L,
    val chatSessionId: String? = null,
)
