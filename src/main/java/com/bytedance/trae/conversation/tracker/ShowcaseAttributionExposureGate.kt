/*
 * Remembers attribution ids already consumed, so each id passes tryConsume once until reset; both
 * methods lock the instance.
 */
package com.bytedance.trae.conversation.tracker

class ShowcaseAttributionExposureGate {
    private val consumedAttributionIds = linkedSetOf<String>()

    @Synchronized
    fun tryConsume(attributionId: String): Boolean {
        // Blank ids are never recorded.
        if (attributionId.isBlank()) {
            return false
        }
        return consumedAttributionIds.add(attributionId)
    }

    @Synchronized
    fun reset() {
        consumedAttributionIds.clear()
    }
}
