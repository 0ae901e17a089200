/*
 * Suspending access to cached files: list them all, or delete one by reference with a Boolean
 * result.
 */
package com.bytedance.trae.kmp.artifacts.artifact

interface ArtifactCacheFileSystem {
    suspend fun list(): List<ArtifactCacheFile>
    suspend fun delete(reference: String): Boolean
}
