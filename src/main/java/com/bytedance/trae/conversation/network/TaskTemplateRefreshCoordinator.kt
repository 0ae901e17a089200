/*
 * Collapses concurrent template refreshes for one user into a single remote call. A mutex guards a
 * map of lazy Deferreds keyed by userId, every caller awaits the shared one, and a caller that
 * sees it completed removes the entry.
 */
package com.bytedance.trae.conversation.network

import com.bytedance.trae.network.response.HttpDataResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class TaskTemplateRefreshCoordinator(
    private val scope: CoroutineScope,
    private val refreshRemote: suspend (String) -> HttpDataResult<TaskTemplatesData>
) {
    private val mutex = Mutex()
    private val inFlight = linkedMapOf<String, Deferred<HttpDataResult<TaskTemplatesData>>>()

    // Concurrent callers for the same user share one pending request.
    suspend fun refresh(userId: String): HttpDataResult<TaskTemplatesData> {
        val deferred = mutex.withLock {
            val current = inFlight[userId]
            // A completed entry is not reused, so any call after completion starts a fresh
            // request.
            if (current != null && !current.isCompleted) {
                current
            } else {
                scope.async(start = CoroutineStart.LAZY) {
                    refreshRemote(userId)
                }.also { inFlight[userId] = it }
            }
        }
        deferred.start()
        return try {
            deferred.await()
        } finally {
            // If this caller is cancelled mid-await, the unfinished request stays in the map for
            // other callers.
            if (deferred.isCompleted) {
                removeInFlight(userId, deferred)
            }
        }
    }

    private suspend fun removeInFlight(
        userId: String,
        deferred: Deferred<HttpDataResult<TaskTemplatesData>>
    ) {
        mutex.withLock {
            // The identity check keeps a newer request registered under the same userId from being
            // removed.
            if (inFlight[userId] === deferred) {
                inFlight.remove(userId)
            }
        }
    }
}
