/*
 * Reads and increments each user's showcase exposure counter, kept in the managed prompt ledger
 * under one fixed key. Blank user ids get 0 and never touch the ledger.
 */
package com.bytedance.trae.conversation.widget

import com.bytedance.trae.conversation.prompt.ManagedPromptLedgerAccess

class DesktopControlShowcaseFrequencyLedger(
    private val ledger: ManagedPromptLedgerAccess,
) {
    fun exposureCount(userId: String): Int {
        if (userId.isBlank()) {
            return 0
        }
        // A missing counter reads as 0, and a negative stored value is clamped to 0.
        return (ledger.snapshot(userId).counters[COUNTER_KEY] ?: 0)
            .coerceAtLeast(0)
    }

    fun recordExposure(userId: String): Int {
        if (userId.isBlank()) {
            return 0
        }
        return ledger.incrementCounter(
            userId,
            COUNTER_KEY,
            Int.MAX_VALUE,
        )
    }

    private companion object {
        const val COUNTER_KEY = "showcase_card:connect_desktop"
    }
}
