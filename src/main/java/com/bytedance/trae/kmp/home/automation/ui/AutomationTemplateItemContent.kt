/*
 * Renders the template section as a single lazy-list item. invoke passes the templates held by the
 * captured AutomationUiState, together with the click callback, to AutomationTemplateList.
 */
package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationTemplateUiItem
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationUiState

private class AutomationTemplateItemContent(
    private val state: AutomationUiState,
    private val onTemplateClick: (AutomationTemplateUiItem) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        AutomationTemplateList(
            state.templates,
            onTemplateClick,
        )
    }
}
