/*
 * Suspend predicate that returns true for any AutomationDetailScreenState other than Loading, and
 * false while loading.
 */
package com.bytedance.trae.kmp.home.automation

import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationDetailScreenState

val CmpAutomationTemplateSheetFormFragmentCreateFormViewModelOrNullCreator2: suspend (AutomationDetailScreenState) -> Boolean = { state: AutomationDetailScreenState ->
state !is AutomationDetailScreenState.Loading
}
