/*
 * Finds a CLI by trimmed id, first in the cached list and, only on a miss, in a freshly fetched
 * list awaited under a timeout.
 */
package com.bytedance.trae.home.solo.task

import com.bytedance.trae.im.service.Cli
import kotlinx.coroutines.withTimeoutOrNull

object TaskProjectQuickCreateCliResolver {
    private const val CLI_REFRESH_TIMEOUT_MS = 5000L

    suspend fun resolve(
        cliId: String?,
        cachedClis: List<Cli>,
        refreshTimeoutMillis: Long = CLI_REFRESH_TIMEOUT_MS,
        refreshClis: suspend () -> List<Cli>,
    ): Cli? {
        val targetCliId = cliId?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        cachedClis.firstOrNull { it.id == targetCliId }?.let { return it }
        // Gives null if the refresh passes the timeout (5000 ms by default) or lacks the id.
        return withTimeoutOrNull(refreshTimeoutMillis) {
            refreshClis().firstOrNull { it.id == targetCliId }
        }
    }
}
