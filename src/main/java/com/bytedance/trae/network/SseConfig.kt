/*
 * Groups SSE heartbeat timeout, reconnect delay bounds, jitter and consecutive-failure limit, each
 * with a default.
 */
package com.bytedance.trae.network

data class SseConfig(
    val heartbeatTimeoutMs: Long = 30_000L,
    val reconnectBaseMs: Long = 1_000L,
    val reconnectMaxMs: Long = 30_000L,
    val reconnectJitterMs: Long = 1_000L,
    val maxConsecutiveFailures: Int = 5
)
