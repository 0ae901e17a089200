/*
 * Represents the outcome of preparing an artifact, either ready or failed, with both cases
 * carrying cache access details that default to not applicable.
 */
package com.bytedance.trae.kmp.artifacts.artifact

sealed interface ArtifactPrepareResult {
    data class Ready(
        val artifact: PreparedArtifact,
        val cacheAccess: ArtifactCacheAccess = ArtifactCacheAccess.notApplicable("unknown"),
    ) : ArtifactPrepareResult

    /**
     * A failure carries only a message and no partial artifact.
     */
    data class Failed(
        val message: String,
        val cacheAccess: ArtifactCacheAccess = ArtifactCacheAccess.notApplicable("unknown"),
    ) : ArtifactPrepareResult
}
