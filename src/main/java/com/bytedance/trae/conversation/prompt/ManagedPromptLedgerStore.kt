package com.bytedance.trae.conversation.prompt

import com.bytedance.trae.conversation.AccountSettingsKeva
import com.google.gson.Gson

/** The ledger every prompt shares, kept in each account's settings store. */
object ManagedPromptLedgerStore : ManagedPromptLedgerAccess {
    private const val KEY = "managed_prompt_ledger"
    private val gson = Gson()

    @Synchronized
    override fun snapshot(userId: String): ManagedPromptLedgerState =
        AccountSettingsKeva.getKeva(userId).getString(KEY, null)
            ?.let { runCatching { gson.fromJson(it, ManagedPromptLedgerState::class.java) }.getOrNull() }
            ?: ManagedPromptLedgerState()

    @Synchronized
    override fun recordShown(userId: String, candidate: ManagedPromptCandidate, shownAtMillis: Long) {
        val state = snapshot(userId)
        val key = ManagedPromptLedgerState.campaignKey(candidate)
        val version = maxOf(state.shownVersions[key] ?: candidate.campaignVersion, candidate.campaignVersion)
        store(userId, state.copy(shownVersions = state.shownVersions + (key to version), lastShownAtMillis = shownAtMillis))
    }

    @Synchronized
    override fun incrementCounter(userId: String, key: String, maxValue: Int): Int {
        val state = snapshot(userId)
        val count = ((state.counters[key] ?: 0).toLong() + 1).coerceAtMost(maxValue.toLong()).toInt()
        store(userId, state.copy(counters = state.counters + (key to count)))
        return count
    }

    private fun store(userId: String, state: ManagedPromptLedgerState) =
        AccountSettingsKeva.getKeva(userId).storeString(KEY, gson.toJson(state))
}
