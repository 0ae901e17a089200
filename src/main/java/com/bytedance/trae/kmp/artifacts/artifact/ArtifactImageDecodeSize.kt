/*
 * Target decode dimensions for an artifact image, both in pixels.
 */
package com.bytedance.trae.kmp.artifacts.artifact

data class ArtifactImageDecodeSize(
    val widthPx: Int,
    val heightPx: Int,
)
