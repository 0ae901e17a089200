/*
 * Measures the time from a send to the first reply token. The expected order is onSendMessage
 * under a pending key, then migrateTo the real task id, then onFirstToken, which logs and removes
 * the entry. removeTaskId or clear drops an entry whose reply never arrives.
 */
package com.bytedance.trae.im.track

import com.bytedance.trae.utils.logger.FLogger
import java.util.concurrent.ConcurrentHashMap

/** Times a sent message to its first reply token, keyed by task id (a pending key until the server gives one). */
object ChatFirstTokenTracker {
    /**
     * respondedAt is the only mutable field; it is set in place by onSendResponse.
     */
    private data class Entry(val sessionId: String, val model: String, val hasText: Boolean, val imageCount: Int, val sentAt: Long, var respondedAt: Long = 0L)

    private val entries = ConcurrentHashMap<String, Entry>()

    fun onSendMessage(taskId: String, sessionId: String, model: String, hasText: Boolean, imageCount: Int) {
        /**
         * A second send under the same key replaces the earlier entry along with its start time.
         */
        entries[taskId] = Entry(sessionId, model, hasText, imageCount, System.currentTimeMillis())
    }

    fun migrateTo(pendingTaskId: String, taskId: String) {
        // Does nothing if there is no pending entry, and overwrites any entry already stored under
        // taskId.
        entries.remove(pendingTaskId)?.let { entries[taskId] = it }
    }

    fun onSendResponse(taskId: String) {
        // A no-op for unknown ids.
        entries[taskId]?.respondedAt = System.currentTimeMillis()
    }

    /** The first token of a task's reply: logs the time from the send and forgets the task. */
    fun onFirstToken(taskId: String) {
        val entry = entries.remove(taskId) ?: return
        // The cost is the time since sentAt: an entry sent at 1000 and seeing its first token at
        // 1350 logs cost=350ms. Later tokens find no entry and return.
        FLogger.i("ChatFirstTokenTracker", "first token task=$taskId model=${entry.model} cost=${System.currentTimeMillis() - entry.sentAt}ms")
    }

    fun removeTaskId(taskId: String) {
        entries.remove(taskId)
    }

    /**
     * An alias of removeTaskId.
     */
    fun clear(taskId: String) = removeTaskId(taskId)
}
