package com.bytedance.trae.conversation.marketing

class CommercialActivityShowcaseResolutionGate {

    private var generation = 0
    private var startedGeneration: Int? = null

    // Returns the current generation if no resolution has started for it yet, otherwise null.
    @Synchronized
    fun tryStart(): Int? {
        // Allows at most one start per generation. A second tryStart before the next page entry
        // gets null.
        val running = startedGeneration == generation
        return if (running) {
            null
        } else {
            startedGeneration = generation
            generation
        }
    }

    @Synchronized
    fun invalidateForPageEntry() {
        // Raising the generation makes canApply fail for earlier starts and lets tryStart succeed
        // again.
        generation += 1
        startedGeneration = null
    }

    @Synchronized
    fun canApply(requestGeneration: Int): Boolean = requestGeneration == generation
}
