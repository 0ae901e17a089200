/*
 * Shows the template empty state as a list item, listing state.templates and turning a template
 * click into a tracked page click followed by opening that template's form by id.
 */
package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationTemplateUiItem
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationUiState

internal class AutomationTemplateEmptyItem(
    private val state: AutomationUiState,
    private val onOpenTemplateForm: (String) -> Unit,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        with(item) {
            // The click lambda is remembered with onOpenTemplateForm as key, so it is rebuilt only
            // when that callback changes, not on every recomposition.
            AutomationTemplateEmptyState(
                items = state.templates,
                onTemplateClick = remember(onOpenTemplateForm) {
                    { template: AutomationTemplateUiItem ->
                        automationTracker.trackPageClick(templateName = template.name)
                        onOpenTemplateForm(template.id)
                    }
                },
            )
        }
    }
}
