/*
 * Outcome of an automation fetch: success with task ids and template eligibility, failure, or
 * ignored.
 */
package com.bytedance.trae.kmp.home.automation.data

sealed interface AutomationGetResult {
    data class Success(
        val taskIds: List<String>,
        val templateEligible: Boolean,
    ) : AutomationGetResult

    data object Failed : AutomationGetResult

    data object Ignored : AutomationGetResult
}
