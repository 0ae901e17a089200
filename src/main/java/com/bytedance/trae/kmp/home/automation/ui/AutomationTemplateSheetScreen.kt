package com.bytedance.trae.kmp.home.automation.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bytedance.trae.home.generated.resources.Res
import com.bytedance.trae.home.generated.resources.cmp_automation_empty_description
import com.bytedance.trae.home.generated.resources.cmp_automation_empty_title
import com.bytedance.trae.kmp.home.automation.tracking.AutomationTracker
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationAction
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationTemplateUiItem
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationUiState
import org.jetbrains.compose.resources.stringResource

/**
 * The template sheet's page: the list's templates, one tap opening the form for that template;
 * back dismisses the sheet. A sheet opened while the templates are neither loaded nor loading (their
 * first load failed) asks the list's view model for them again.
 */
@Composable
internal fun AutomationTemplateSheetScreen(
    state: AutomationUiState,
    onAction: (AutomationAction) -> Unit,
    onDismiss: () -> Unit,
    onUseTemplate: (AutomationTemplateUiItem) -> Unit,
) {
    BackHandler(onBack = onDismiss)
    LaunchedEffect(Unit) {
        if (!state.hasLoadedTemplates && !state.isLoadingTemplates) onAction(AutomationAction.RefreshTemplates)
    }
    LazyColumn(Modifier.fillMaxSize().testTag("automation_template_sheet")) {
        if (state.hasLoadedTemplates && state.templates.isEmpty()) {
            item(key = "empty") {
                Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(stringResource(Res.string.cmp_automation_empty_title))
                    Text(stringResource(Res.string.cmp_automation_empty_description))
                }
            }
        }
        items(state.templates, key = { it.id }) { template ->
            Column(
                Modifier.fillMaxWidth().clickable {
                    // The click is tracked by template name before the form is opened.
                    AutomationTracker().trackPageClick(templateName = template.name)
                    onUseTemplate(template)
                }.padding(horizontal = 16.dp, vertical = 12.dp).testTag("automation_template_${template.id}"),
            ) {
                Text(template.name)
                template.description?.let { Text(it) }
            }
        }
    }
}
