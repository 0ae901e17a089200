/*
 * Refetches one cached direct tree using its cached etag, then removes that tree's refresh marker
 * under the cache mutex whether the fetch succeeds, fails or is cancelled.
 */
package com.bytedance.trae.kmp.inputcontext.data

import java.util.concurrent.CancellationException

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Revalidates a cached direct tree and always clears its refresh marker afterwards.
 */
internal suspend fun ProjectFilesHttpTransport.runScheduledDirectTreeRefresh(
    key: DirectTreeKey,
    request: ProjectFilesTransportRequest,
    generation: Long,
    marker: CacheRefreshMarker<DirectTreeKey>,
) {
    // Runs under NonCancellable so the marker is still removed after the coroutine has been
    // cancelled.
    suspend fun removeRefreshingMarker() = withContext(NonCancellable) {
        cacheMutex.withLock {
            refreshingDirectTrees.remove(marker)
        }
    }
    try {
        val tree = cachedDirectTree(key)
        // When no tree is cached, the fetch gets a null etag.
        fetchAndCacheDirectTree(request, key, tree?.etag, generation)
    } catch (e: CancellationException) {
        // The marker is removed here because the rethrow skips the removal below.
        removeRefreshingMarker()
        throw e
    } catch (_: Throwable) {
        // Failures other than cancellation are ignored.
    }
    // Reached after success or after a swallowed failure.
    removeRefreshingMarker()
}
