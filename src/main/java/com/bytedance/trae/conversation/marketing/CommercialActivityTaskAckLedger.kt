/*
 * Remembers, per user, whether a task was accepted from a local CLI or an IDE. Every access is
 * synchronized on the ledger instance.
 */
package com.bytedance.trae.conversation.marketing

import com.bytedance.trae.im.service.CliType

class CommercialActivityTaskAckLedger {

    private val statesByUser = LinkedHashMap<String, CommercialActivityTaskAckState>()

    @Synchronized
    fun recordTaskAccepted(userId: String, cliType: CliType?) {
        // Blank users, null types and REMOTE are ignored and create no entry.
        if (userId.isBlank() || cliType == null || cliType == CliType.REMOTE) return

        val current = statesByUser[userId] ?: CommercialActivityTaskAckState(false, false)
        statesByUser[userId] = when (cliType) {
            CliType.LOCAL -> current.copy(local = true)
            CliType.IDE -> current.copy(ide = true)
            CliType.REMOTE -> current
        }
    }

    /**
     * Null means no local or IDE acceptance has been recorded for this user.
     */
    @Synchronized
    fun snapshot(userId: String): CommercialActivityTaskAckState? = statesByUser[userId]
}
