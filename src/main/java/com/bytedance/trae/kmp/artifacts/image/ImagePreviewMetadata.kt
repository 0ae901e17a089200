/*
 * Holds the display name and MIME type of a previewed image.
 */
package com.bytedance.trae.kmp.artifacts.image

data class ImagePreviewMetadata(
    val displayName: String,
    val mimeType: String,
)
