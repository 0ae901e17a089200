/*
 * Grants one exposure per instance. Calls made before content is ready or during search don't use
 * it up, and after the first true every call returns false.
 */
package com.bytedance.trae.conversation.tracker

internal class TaskListStableExposureGate {
    private var consumed: Boolean = false

    fun tryAcquire(contentReady: Boolean, isSearchMode: Boolean): Boolean {
        if (consumed || !contentReady || isSearchMode) return false
        consumed = true
        return true
    }
}
