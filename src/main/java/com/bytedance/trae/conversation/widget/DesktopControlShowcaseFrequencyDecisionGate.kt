/*
 * Caches one show-or-hide decision for the desktop control showcase per user, template and limit.
 * The exposure count is read only on a cache miss. resolve returns false for blank users, reuses
 * the cached answer when the scope matches, and otherwise asks
 * DesktopControlShowcaseFrequencyPolicy and stores the result. Both methods are synchronized on
 * the instance.
 */
package com.bytedance.trae.conversation.widget

class DesktopControlShowcaseFrequencyDecisionGate {
    private var cachedDecision: CachedDecision? = null

    @Synchronized
    fun resolve(
        userId: String,
        templateId: Int,
        maxShowCount: Int,
        readExposureCount: () -> Int,
    ): Boolean {
        if (userId.isBlank()) {
            return false
        }
        val scope = Scope(
            userId = userId,
            templateId = templateId,
            maxShowCount = maxShowCount,
        )
        // A scope mismatch, such as a new maxShowCount, forces a fresh read and replaces the
        // single cached entry.
        cachedDecision
            ?.takeIf { it.scope == scope }
            ?.let { return it.shouldShow }
        val shouldShow = DesktopControlShowcaseFrequencyPolicy.shouldShow(
            maxShowCount = maxShowCount,
            exposureCount = readExposureCount(),
        )
        cachedDecision = CachedDecision(
            scope = scope,
            shouldShow = shouldShow,
        )
        return shouldShow
    }

    @Synchronized
    fun reset() {
        cachedDecision = null
    }

    private data class Scope(
        val userId: String,
        val templateId: Int,
        val maxShowCount: Int,
    )

    private data class CachedDecision(
        val scope: Scope,
        val shouldShow: Boolean,
    )
}
