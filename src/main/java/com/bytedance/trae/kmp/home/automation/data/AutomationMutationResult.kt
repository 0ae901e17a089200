package com.bytedance.trae.kmp.home.automation.data

/** Result of an automation mutation. */
sealed interface AutomationMutationResult {
    data class Success(val task: AutomationTask) : AutomationMutationResult
    /**
     * Carries no detail, so callers cannot tell why a mutation failed.
     */
    data object Failure : AutomationMutationResult
}
