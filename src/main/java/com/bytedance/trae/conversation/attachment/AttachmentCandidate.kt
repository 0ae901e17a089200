/*
 * Describes a local file offered for upload, with an optional local URI.
 */
package com.bytedance.trae.conversation.attachment

data class AttachmentCandidate(
    val id: String,
    val fileName: String,
    val mimeType: String,
    val fileSize: Long,
    val localUri: String? = null,
)
