/*
 * Forwards a cache reference, which may be null, to the cache's discard.
 */
package com.bytedance.trae.kmp.artifacts.artifact

private suspend fun ArtifactRepository.discardCacheReference(cacheReference: String?) {
    cache.discard(cacheReference)
}
