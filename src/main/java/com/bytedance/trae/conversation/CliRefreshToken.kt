/*
 * Identifies one refresh request by account, activation generation and request sequence.
 */
package com.bytedance.trae.conversation

private data class CliRefreshToken(
    val accountId: String,
    val accountGeneration: Long,
    val requestSequence: Long,
)
