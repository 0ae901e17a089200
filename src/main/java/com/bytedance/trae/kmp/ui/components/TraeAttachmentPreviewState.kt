package com.bytedance.trae.kmp.ui.components

data class TraeAttachmentPreviewState(
    val id: String,
    val fileName: String,
    val mimeType: String?,
    val status: TraeAttachmentStatus,
    val previewReference: String? = null,
    val imageHint: Boolean = false,
    val showFileBadge: Boolean = false,
) {
    /**
     * Any one signal is enough. "Photo.JPG" yields "jpg" and matches; a name with no dot yields
     * "", which never matches.
     */
    val isImagePreview: Boolean
        get() = imageHint ||
            mimeType?.startsWith("image/", ignoreCase = true) == true ||
            fileName.substringAfterLast('.', "").lowercase() in IMAGE_EXTENSIONS

    /**
     * Returns null for non-image attachments. A blank or whitespace-only reference is passed on as
     * null.
     */
    fun previewRequest(): TraeAttachmentPreviewRequest? {
        if (!isImagePreview) return null
        return TraeAttachmentPreviewRequest(
            id = id,
            reference = previewReference?.trim()?.takeIf { it.isNotEmpty() },
            fileName = fileName,
            mimeType = mimeType,
        )
    }

    private companion object {
        val IMAGE_EXTENSIONS = setOf(
            "jpg",
            "jpeg",
            "png",
            "gif",
            "webp",
            "heic",
            "heif",
            "bmp",
            "svg",
        )
    }
}
