/*
 * Exposes one process-wide frequency ledger backed by ManagedPromptLedgerStore, so all callers
 * share the same counter source.
 */
package com.bytedance.trae.conversation.widget

import com.bytedance.trae.conversation.prompt.ManagedPromptLedgerStore

object DesktopControlShowcaseFrequencyStore {
    private val ledger = DesktopControlShowcaseFrequencyLedger(ManagedPromptLedgerStore)

    fun exposureCount(userId: String): Int = ledger.exposureCount(userId)

    fun recordExposure(userId: String): Int = ledger.recordExposure(userId)
}
