/*
 * Lists every edit and picker toggle a form can receive as one sealed type, so a `when` over it
 * can be checked for exhaustiveness. Cases with data carry the new value or values as fields.
 * Cases without data are `data object` singletons, so each toggle or dismiss is one shared
 * instance that compares equal to itself.
 */
package com.bytedance.trae.kmp.home.automation.viewmodel

sealed interface AutomationFormAction {
    data class UpdateName(val value: String) : AutomationFormAction
    data class UpdatePrompt(val value: String) : AutomationFormAction
    data class UpdatePromptSelection(val offset: Int) : AutomationFormAction
    data class RemoveInputPart(val id: String) : AutomationFormAction
    data class UpdateModel(val value: AutomationModelSelection) : AutomationFormAction
    /**
     * Carries the URL and display name together, so one action sets both.
     */
    data class UpdateRepository(val repoUrl: String, val displayName: String) : AutomationFormAction
    
    data object ToggleTimePicker : AutomationFormAction
    data object ToggleIntervalPicker : AutomationFormAction
    data object ToggleRepeatMenu : AutomationFormAction
    data object DismissRepeatMenu : AutomationFormAction
    
    data class UpdateRepeatType(val value: AutomationRepeatType) : AutomationFormAction
    data class UpdateTime(val hour: Int, val minute: Int) : AutomationFormAction
    data class UpdateBranch(val value: String) : AutomationFormAction
    
    data class ToggleWeekday(val index: Int) : AutomationFormAction
    data class UpdateMonthlyDay(val day: Int) : AutomationFormAction
    
    data class UpdateIntervalValue(val value: Long) : AutomationFormAction
    data class UpdateIntervalUnit(val value: AutomationIntervalUnit) : AutomationFormAction
    
    /**
     * Pairs a model name with the display name to show for it.
     */
    data class ResolveModelDisplayName(val modelName: String, val displayName: String) : AutomationFormAction
}
