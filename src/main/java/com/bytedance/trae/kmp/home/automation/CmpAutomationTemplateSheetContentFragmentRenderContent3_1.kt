/*
 * Wraps an AutomationListViewModel as a callable that takes an AutomationAction, so it can be
 * passed wherever a plain action-handler function is expected.
 */
package com.bytedance.trae.kmp.home.automation

import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationAction
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationListViewModel

internal class CmpAutomationTemplateSheetContentFragmentRenderContent3_1(
private val viewModel: AutomationListViewModel,
) {
/**
 * Bound reference to `viewModel.onAction`.
 */
operator fun invoke(action: AutomationAction) {
viewModel.onAction(action)
}
}
