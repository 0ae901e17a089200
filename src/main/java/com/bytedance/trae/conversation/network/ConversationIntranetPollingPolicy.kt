/*
 * Returns the next poll delay: 60 s after a reachable check, else a backoff of 2, 5, 10, then 30
 * s; a success resets it.
 */
package com.bytedance.trae.conversation.network

class ConversationIntranetPollingPolicy {
    private var consecutiveFailures = 0

    fun nextDelayMs(reachable: Boolean): Long {
        if (reachable) {
            consecutiveFailures = 0
            return HEALTHY_INTERVAL_MS
        }
        // Fifth and later failures stay capped at 30 s.
        val delay = FAILURE_BACKOFF_MS[consecutiveFailures.coerceAtMost(FAILURE_BACKOFF_MS.lastIndex)]
        consecutiveFailures++
        return delay
    }

    private companion object {
        private const val HEALTHY_INTERVAL_MS = 60_000L
        private val FAILURE_BACKOFF_MS = longArrayOf(2_000L, 5_000L, 10_000L, 30_000L)
    }
}
