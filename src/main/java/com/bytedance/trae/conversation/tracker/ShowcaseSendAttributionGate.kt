/*
 * Holds one pending showcase attribution from arm until the next send, and every method locks on
 * the instance.
 */
package com.bytedance.trae.conversation.tracker

internal class ShowcaseSendAttributionGate {
    private var pending: ShowcaseAttribution? = null

    @Synchronized
    fun arm(attribution: ShowcaseAttribution?) {
        pending = attribution
    }

    @Synchronized
    fun consumeForSend(isEligible: Boolean): ShowcaseAttribution? {
        val attribution = pending
        // Cleared before the eligibility check, so an ineligible send still discards the armed
        // attribution.
        pending = null
        return attribution?.takeIf { isEligible }
    }

    @Synchronized
    fun clear() {
        pending = null
    }
}
