/*
 * Closes a disk-cache lease and discards any Throwable the close throws.
 */
package com.bytedance.trae.kmp.artifacts.artifact

private suspend fun ArtifactRepository.closeLeaseQuietly(lease: ArtifactDiskCache.Lease) {
    try {
        lease.close()
    } catch (e: Throwable) {
    }
}
