/*
 * Records the outcome of one cache lookup, with an optional miss reason and entry size.
 */
package com.bytedance.trae.kmp.artifacts.artifact

data class ArtifactCacheAccess(
    val result: ArtifactCacheResult,
    val missReason: ArtifactCacheMissReason? = null,
    val entryBytes: Long? = null,
    val resourceType: String
) {
    companion object {
        /**
         * For resources the cache does not handle, only the result and the type are set, and the
         * reason and size stay null.
         */
        fun notApplicable(resourceType: String): ArtifactCacheAccess = ArtifactCacheAccess(
            result = ArtifactCacheResult.NotApplicable,
            resourceType = resourceType
        )
    }
}
