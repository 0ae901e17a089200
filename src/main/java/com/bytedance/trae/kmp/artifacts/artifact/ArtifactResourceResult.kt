/*
 * A resource request ends in Ready, with the file to show and the lease that keeps it, or in
 * Failed, with a message; both carry an ArtifactCacheAccess.
 */
package com.bytedance.trae.kmp.artifacts.artifact

sealed interface ArtifactResourceResult {
    /**
     * [localUri] is the file to show (for a bundle, its entry page); [exportUri] and
     * [exportFileName] name what a download saves when it differs from it (a bundle's zip).
     */
    data class Ready(
        val localUri: String,
        val lease: ArtifactResourceLease,
        val cacheAccess: ArtifactCacheAccess,
        val exportUri: String? = null,
        val exportFileName: String? = null,
    ) : ArtifactResourceResult

    /**
     * A failure built without a cache access gets ArtifactCacheAccess.notApplicable("unknown").
     */
    data class Failed(
        val message: String,
        val cacheAccess: ArtifactCacheAccess = ArtifactCacheAccess.notApplicable("unknown"),
    ) : ArtifactResourceResult
}
