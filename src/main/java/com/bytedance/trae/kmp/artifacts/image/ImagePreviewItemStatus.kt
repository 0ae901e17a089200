/*
 * Models each preview item's loading state as a closed set, so any exhaustive when over it must
 * handle Preparing, Ready and Failed.
 */
package com.bytedance.trae.kmp.artifacts.image

import com.bytedance.trae.kmp.artifacts.artifact.ArtifactImageFormat
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactResourceLease

sealed interface ImagePreviewItemStatus {
    data object Preparing : ImagePreviewItemStatus

    /**
     * Carries the local URI together with its resource lease in one state value.
     */
    data class Ready(
        val localUri: String,
        val lease: ArtifactResourceLease,
        val imageFormat: ArtifactImageFormat = ArtifactImageFormat.Unknown,
    ) : ImagePreviewItemStatus

    data class Failed(
        val message: String? = null,
    ) : ImagePreviewItemStatus
}
