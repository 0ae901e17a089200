/*
 * Maps a reference string to the ArtifactReference variant chosen by its prefix.
 */
package com.bytedance.trae.kmp.artifacts.artifact

private const val IMAGE_RESOURCE_PREFIX = "trae-res://image/"
private const val REMOTE_RESOURCE_PREFIX = "trae-res://remote_resource/"

/**
 * Checks run in order, so content, file and absolute paths are tested first. Any string matching
 * none becomes an ImageResource, and the image prefix is removed only if present, so "abc" stays
 * "abc".
 */
internal fun String.toArtifactReference(): ArtifactReference = when {
    startsWith("content://") || startsWith("file://") || startsWith("/") -> ArtifactReference.LocalUri(this)
    startsWith("data:image/") -> ArtifactReference.InlineImage(this)
    startsWith("http://") || startsWith("https://") -> ArtifactReference.DirectUrl(this)
    startsWith(REMOTE_RESOURCE_PREFIX) -> ArtifactReference.RemoteResource(removePrefix(REMOTE_RESOURCE_PREFIX))
    else -> ArtifactReference.ImageResource(removePrefix(IMAGE_RESOURCE_PREFIX))
}
