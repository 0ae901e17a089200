package com.bytedance.trae.kmp.artifacts.image

/** A thumbnail's size in pixels, as fitArtifactThumbnailSize computes it. */
data class ArtifactThumbnailSize(
    val width: Int,
    val height: Int,
)
