package com.bytedance.trae.kmp.home.automation.viewmodel

/**
 * Only ParallelLimit carries data, its limit and account type. Every other case is a fixed object.
 */
sealed interface AutomationRunErrorPresentation {
    data class ParallelLimit(
        val limit: Int,
        val accountType: ParallelLimitAccountType,
    ) : AutomationRunErrorPresentation

    data object DailyLimit : AutomationRunErrorPresentation

    data object NotInActivityTime : AutomationRunErrorPresentation

    data object NoAccess : AutomationRunErrorPresentation

    data object Generic : AutomationRunErrorPresentation

    data object RiskAccountLogout : AutomationRunErrorPresentation
}
