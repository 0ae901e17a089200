/*
 * Calls forceLogout each time the observed HTTP failure status changes to 401 while
 * interceptorEnabled returns false.
 */
package com.bytedance.trae.home.solo.task

class TaskConversationAuthFailureHandler(
    private val interceptorEnabled: () -> Boolean,
    private val forceLogout: () -> Unit,
) {
    private var lastStatus: Int? = null

    fun onHttpFailureStatusChanged(status: Int?) {
        // Only react when the status actually changes.
        if (status == lastStatus) {
            return
        }
        // Stored before the check, so a repeated 401 is skipped until another status comes in
        // between.
        lastStatus = status
        if (status == 401 && !interceptorEnabled()) {
            forceLogout()
        }
    }
}
