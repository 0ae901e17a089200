/*
 * Bundles what saving a previewed image needs: local URI, display name, MIME type and format.
 */
package com.bytedance.trae.kmp.artifacts.image

import com.bytedance.trae.kmp.artifacts.artifact.ArtifactImageFormat

/**
 * When a caller omits imageFormat, it defaults to ArtifactImageFormat.Unknown.
 */
data class ImagePreviewSaveRequest(
    val localUri: String,
    val displayName: String,
    val mimeType: String,
    val imageFormat: ArtifactImageFormat = ArtifactImageFormat.Unknown,
)
