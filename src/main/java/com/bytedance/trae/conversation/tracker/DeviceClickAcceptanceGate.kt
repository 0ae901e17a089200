/*
 * Throttles events: one is accepted unless it falls within minIntervalMillis after the last
 * accepted one; release resets the gate.
 */
package com.bytedance.trae.conversation.tracker

class DeviceClickAcceptanceGate(
    private val minIntervalMillis: Long,
) {
    private var lastAcceptedAtMillis: Long? = null

    @Synchronized
    fun tryAcquire(nowMillis: Long): Boolean {
        val lastAccepted = lastAcceptedAtMillis
        // For example, with interval 500 and an acceptance at 1000, a call at 1300 is rejected and
        // not recorded, while 1500 is accepted; a time earlier than the last acceptance is always
        // accepted.
        if (
            lastAccepted != null &&
            nowMillis >= lastAccepted &&
            nowMillis - lastAccepted < minIntervalMillis
        ) {
            return false
        }

        lastAcceptedAtMillis = nowMillis
        return true
    }

    @Synchronized
    fun release() {
        lastAcceptedAtMillis = null
    }
}
