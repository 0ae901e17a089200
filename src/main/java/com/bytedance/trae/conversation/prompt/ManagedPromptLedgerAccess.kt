package com.bytedance.trae.conversation.prompt

/** What one user was shown: prompt campaigns by version, named exposure counters, and the last showing. */
interface ManagedPromptLedgerAccess {
    fun snapshot(userId: String): ManagedPromptLedgerState

    fun recordShown(userId: String, candidate: ManagedPromptCandidate, shownAtMillis: Long)

    /** Adds one to [key], not above [maxValue]; returns the new count. */
    fun incrementCounter(userId: String, key: String, maxValue: Int): Int
}

/** [shownVersions] holds the highest version shown of each campaign, by type and campaign id. */
data class ManagedPromptLedgerState(
    val shownVersions: Map<String, Int> = emptyMap(),
    val counters: Map<String, Int> = emptyMap(),
    val lastShownAtMillis: Long = 0L,
) {
    /** Whether [candidate]'s campaign was shown at its version or a later one. */
    fun hasShownAtLeast(candidate: ManagedPromptCandidate): Boolean =
        (shownVersions[campaignKey(candidate)] ?: Int.MIN_VALUE) >= candidate.campaignVersion

    companion object {
        fun campaignKey(candidate: ManagedPromptCandidate) = "${candidate.type}:${candidate.campaignId}"
    }
}
