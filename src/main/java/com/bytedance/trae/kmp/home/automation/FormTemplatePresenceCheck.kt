/*
 * Predicate for flow.first that is true once the template id is listed or templates have loaded,
 * even without it.
 */
package com.bytedance.trae.kmp.home.automation

import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationUiState

internal class FormTemplatePresenceCheck(
    private val templateId: String?
) {
    operator fun invoke(state: AutomationUiState): Boolean {
        return state.templates.any { it.id == templateId } || state.hasLoadedTemplates
    }
}
