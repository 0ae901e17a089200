/*
 * Holds an uploaded image's ID and its optional chat session ID.
 */
package com.bytedance.trae.conversation.inputcontext

data class InputContextUploadedImage(
    val imageId: String,
    val chatSessionId: String? = null,
)
