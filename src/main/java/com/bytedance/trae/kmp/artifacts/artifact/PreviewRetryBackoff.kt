/*
 * Each instance keeps its own sequence: calls give 500, 1000, 2000, 4000, then 4000 again; a new
 * instance starts over.
 */
package com.bytedance.trae.kmp.artifacts.artifact

/** Delays between polls of a preview that is still being prepared: 500 ms, doubling up to 4 s. */
class PreviewRetryBackoff(
    private val initialDelayMillis: Long = 500L,
    private val maxDelayMillis: Long = 4_000L,
) {
    private var nextDelay = initialDelayMillis

    fun nextDelayMillis(): Long {
        val delay = nextDelay
        nextDelay = (nextDelay * 2).coerceAtMost(maxDelayMillis)
        return delay
    }
}
