/*
 * Decides whether the showcase may appear, given a display limit and the number of past exposures.
 */
package com.bytedance.trae.conversation.widget

object DesktopControlShowcaseFrequencyPolicy {
    const val UNLIMITED_MAX_SHOW_COUNT = -1

    fun shouldShow(
        maxShowCount: Int,
        exposureCount: Int,
    ): Boolean {
        // With a limit of 3, 2 exposures show and 3 hide. A limit of -1 always shows, and any
        // other non-positive limit never does.
        return when {
            maxShowCount == UNLIMITED_MAX_SHOW_COUNT -> true
            maxShowCount <= 0 -> false
            exposureCount < 0 -> false
            else -> exposureCount < maxShowCount
        }
    }
}
