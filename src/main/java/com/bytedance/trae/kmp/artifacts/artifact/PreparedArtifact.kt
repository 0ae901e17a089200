/*
 * A sealed result with a single case, LocalFile; its image format is Unknown when the caller gives
 * none.
 */
package com.bytedance.trae.kmp.artifacts.artifact

sealed interface PreparedArtifact {
    /** A local file (or content/data URI) the platform can open, held by [lease]. */
    data class LocalFile(
        val localUri: String,
        val fileName: String?,
        val mimeType: String?,
        val lease: ArtifactResourceLease,
        val imageFormat: ArtifactImageFormat = ArtifactImageFormat.Unknown,
    ) : PreparedArtifact
}
