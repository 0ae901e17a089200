/*
 * Models a run outcome as success, plain failure or business failure, so a `when` over the sealed
 * cases is exhaustive.
 */
package com.bytedance.trae.kmp.home.automation.data

sealed interface AutomationRunResult {
    data class Success(
        val chatSessionId: String?,
    ) : AutomationRunResult

    data object Failure : AutomationRunResult

    /**
     * Pairs the HTTP status with a numeric business code; detail may be null.
     */
    data class BusinessFailure(
        val httpStatus: Int,
        val businessCode: Long,
        val detail: AutomationRunErrorDetail? = null,
    ) : AutomationRunResult
}
