package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bytedance.trae.home.generated.resources.Res
import com.bytedance.trae.home.generated.resources.cmp_automation_cancel
import com.bytedance.trae.home.generated.resources.cmp_automation_delete
import com.bytedance.trae.home.generated.resources.cmp_automation_delete_failed
import com.bytedance.trae.home.generated.resources.cmp_automation_edit
import com.bytedance.trae.home.generated.resources.cmp_automation_empty_description
import com.bytedance.trae.home.generated.resources.cmp_automation_empty_title
import com.bytedance.trae.home.generated.resources.cmp_automation_load_failed
import com.bytedance.trae.home.generated.resources.cmp_automation_run_daily_limit
import com.bytedance.trae.home.generated.resources.cmp_automation_run_enterprise_parallel_limit_flagship
import com.bytedance.trae.home.generated.resources.cmp_automation_run_enterprise_parallel_limit_team
import com.bytedance.trae.home.generated.resources.cmp_automation_run_failed
import com.bytedance.trae.home.generated.resources.cmp_automation_run_no_access
import com.bytedance.trae.home.generated.resources.cmp_automation_run_not_in_activity_time
import com.bytedance.trae.home.generated.resources.cmp_automation_run_now
import com.bytedance.trae.home.generated.resources.cmp_automation_run_parallel_limit
import com.bytedance.trae.home.generated.resources.cmp_automation_run_risk_account_logout
import com.bytedance.trae.home.generated.resources.cmp_automation_run_started
import com.bytedance.trae.home.generated.resources.cmp_automation_run_triggering
import com.bytedance.trae.home.generated.resources.cmp_automation_toggle_disabling
import com.bytedance.trae.home.generated.resources.cmp_automation_toggle_enabling
import com.bytedance.trae.home.generated.resources.cmp_automation_toggle_failed
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationAction
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationHostController
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationListViewModel
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationRunErrorPresentation
import com.bytedance.trae.kmp.home.automation.tracking.AutomationTracker
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationTaskUiItem
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationTemplateUiItem
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationUiState
import com.bytedance.trae.kmp.home.automation.viewmodel.ParallelLimitAccountType
import org.jetbrains.compose.resources.stringResource

/**
 * The automation list: its effects become toasts and host actions (AutomationRouteCollector), each
 * task a card (AutomationListItemContent) with its switch, its more menu (run, edit, delete) and a tap
 * that opens its detail; an empty first page offers the templates (AutomationTemplateEmptyItem). The host hears of every loaded list (notification prompt).
 */
@Composable
internal fun AutomationRoute(
    viewModel: AutomationListViewModel,
    state: AutomationUiState,
    hostController: AutomationHostController,
) {
    val pendingRunRejection = remember { mutableStateOf<AutomationRunErrorPresentation?>(null) }
    val collector = AutomationRouteCollector(
        hostController = hostController,
        viewModel = viewModel,
        latestLoadFailed = rememberUpdatedState(stringResource(Res.string.cmp_automation_load_failed)),
        latestToggleEnabling = rememberUpdatedState(stringResource(Res.string.cmp_automation_toggle_enabling)),
        latestToggleDisabling = rememberUpdatedState(stringResource(Res.string.cmp_automation_toggle_disabling)),
        latestToggleFailed = rememberUpdatedState(stringResource(Res.string.cmp_automation_toggle_failed)),
        latestRunTriggering = rememberUpdatedState(stringResource(Res.string.cmp_automation_run_triggering)),
        latestRunFailed = rememberUpdatedState(stringResource(Res.string.cmp_automation_run_failed)),
        pendingRunRejection = pendingRunRejection,
        latestRunStarted = rememberUpdatedState(stringResource(Res.string.cmp_automation_run_started)),
        latestDeleteFailed = rememberUpdatedState(stringResource(Res.string.cmp_automation_delete_failed)),
    )
    LaunchedEffect(viewModel) { viewModel.effects.collect(collector) }
    LaunchedEffect(state.tasks, state.hasLoadedFirstPage) {
        hostController.notifyAutomationListUpdated(state.tasks.map { it.id }, state.hasLoadedFirstPage)
    }
    val listState = rememberLazyListState()
    LaunchedEffect(state.scrollToTopRevision) { if (state.scrollToTopRevision > 0) listState.scrollToItem(0) }
    val onAction = viewModel::onAction
    // The task whose more menu is open, if any.
    var moreTaskId by remember { mutableStateOf<String?>(null) }
    val itemContent = AutomationListItemContent(
        items = state.tasks,
        onAction = { action -> when (action) { is AutomationItemAction.Toggle -> AutomationTaskToggle(onAction, action.item)(action.enabled) } },
        onMore = { task, expanded -> moreTaskId = if (expanded) task.id else null },
        onOpenDetail = { task, index -> AutomationTaskOpenDetail(task, hostController::openDetail, index)() },
    )
    LazyColumn(state = listState, modifier = Modifier.fillMaxSize().testTag("automation_list")) {
        if (state.hasLoadedFirstPage && state.tasks.isEmpty()) {
            item(key = "templates") { AutomationTemplateEmptyItem(state) { hostController.openTemplateForm(it, false) }(this) }
        }
        itemsIndexed(state.tasks, key = { _, task -> task.id }) { index, task ->
            // Reaching the last card asks for the next page.
            if (index == state.tasks.lastIndex && state.nextPageToken != null) {
                LaunchedEffect(task.id) { onAction(AutomationAction.LoadNextPage) }
            }
            Box {
                itemContent(this@itemsIndexed, index)
                DropdownMenu(expanded = moreTaskId == task.id, onDismissRequest = { moreTaskId = null }) {
                    DropdownMenuItem(text = { Text(stringResource(Res.string.cmp_automation_run_now)) }, onClick = { moreTaskId = null; onAction(AutomationAction.Run(task.id)) })
                    DropdownMenuItem(text = { Text(stringResource(Res.string.cmp_automation_edit)) }, onClick = { moreTaskId = null; hostController.openEditForm(task.id) })
                    DropdownMenuItem(text = { Text(stringResource(Res.string.cmp_automation_delete)) }, onClick = { moreTaskId = null; onAction(AutomationAction.Delete(task.id)) })
                }
            }
        }
    }
    AutomationRunRejectionDialog(pendingRunRejection)
}

/** What a task card asks of the list. */
internal sealed interface AutomationItemAction {
    data class Toggle(val item: AutomationTaskUiItem, val enabled: Boolean) : AutomationItemAction
}

/** The list's click tracking, shared by its cards and templates. */
internal val automationTracker = AutomationTracker()

/** A task: its name and prompt, its switch, its more button (onMore(true) opens the menu) and a tap that opens its detail. */
@Composable
internal fun AutomationCard(
    item: AutomationTaskUiItem,
    pending: Boolean,
    togglePending: Boolean,
    onToggle: (Boolean) -> Unit,
    onMore: (Boolean) -> Unit,
    onOpenDetail: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(enabled = !pending, onClick = onOpenDetail)
            .padding(horizontal = 16.dp, vertical = 12.dp).testTag("automation_task_${item.id}"),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Column(Modifier.weight(1f)) {
            Text(item.name)
            Text(item.prompt.content, maxLines = 2)
        }
        Switch(
            checked = item.enabled,
            onCheckedChange = onToggle,
            enabled = !pending && !togglePending,
            modifier = Modifier.testTag("automation_toggle_${item.id}"),
        )
        Text("⋯", Modifier.clickable(enabled = !pending) { onMore(true) }.padding(8.dp).testTag("automation_more_${item.id}"))
    }
}

/** An empty first page: says so and offers the templates. */
@Composable
internal fun AutomationTemplateEmptyState(items: List<AutomationTemplateUiItem>, onTemplateClick: (AutomationTemplateUiItem) -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(stringResource(Res.string.cmp_automation_empty_title))
            Text(stringResource(Res.string.cmp_automation_empty_description))
        }
        AutomationTemplateList(items, onTemplateClick)
    }
}

@Composable
internal fun AutomationTemplateList(items: List<AutomationTemplateUiItem>, onTemplateClick: (AutomationTemplateUiItem) -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        items.forEach { template ->
            Column(
                Modifier.fillMaxWidth().clickable { onTemplateClick(template) }
                    .padding(horizontal = 16.dp, vertical = 12.dp).testTag("automation_template_${template.id}"),
            ) {
                Text(template.name)
                template.description?.let { Text(it) }
            }
        }
    }
}

/** The dialog of a run the server refused; dismissing it clears [pending]. */
@Composable
internal fun AutomationRunRejectionDialog(pending: MutableState<AutomationRunErrorPresentation?>) {
    pending.value?.let { rejection ->
        AlertDialog(
            onDismissRequest = { pending.value = null },
            confirmButton = {
                TextButton(onClick = { pending.value = null }) { Text(stringResource(Res.string.cmp_automation_cancel)) }
            },
            text = { Text(runRejectionText(rejection)) },
        )
    }
}

@Composable
internal fun runRejectionText(rejection: AutomationRunErrorPresentation): String = when (rejection) {
    is AutomationRunErrorPresentation.ParallelLimit -> when (rejection.accountType) {
        ParallelLimitAccountType.PublicCloud -> stringResource(Res.string.cmp_automation_run_parallel_limit, rejection.limit)
        ParallelLimitAccountType.EnterpriseTeam -> stringResource(Res.string.cmp_automation_run_enterprise_parallel_limit_team, rejection.limit)
        ParallelLimitAccountType.EnterpriseFlagship -> stringResource(Res.string.cmp_automation_run_enterprise_parallel_limit_flagship, rejection.limit)
    }
    AutomationRunErrorPresentation.DailyLimit -> stringResource(Res.string.cmp_automation_run_daily_limit)
    AutomationRunErrorPresentation.NotInActivityTime -> stringResource(Res.string.cmp_automation_run_not_in_activity_time)
    AutomationRunErrorPresentation.NoAccess -> stringResource(Res.string.cmp_automation_run_no_access)
    AutomationRunErrorPresentation.Generic -> stringResource(Res.string.cmp_automation_run_failed)
    AutomationRunErrorPresentation.RiskAccountLogout -> stringResource(Res.string.cmp_automation_run_risk_account_logout)
}
