/*
 * Deletion outcome: the deleted session ids, a failure with an optional code, or a deletion
 * already running.
 */
package com.bytedance.trae.kmp.home.tasks

sealed interface TaskAutomationSessionsDeleteResult {
    data class Success(val deletedSessionIds: List<String>) : TaskAutomationSessionsDeleteResult
    data class Failure(val code: Long? = null) : TaskAutomationSessionsDeleteResult
    data object AlreadyInProgress : TaskAutomationSessionsDeleteResult
}
