/*
 * Renders an automation's detail screen from an AutomationDetailScreenState. Until that state is
 * Content, only an empty tagged box shows; after that, a task card and a paged run history appear
 * inside a pull-to-refresh container. User input becomes AutomationDetailAction values passed to
 * the view model's onAction. One-off effects from viewModel.effects go to an
 * AutomationDetailEffectCollector, which is handed localized strings, the delete callback and the
 * two dialog holders. While the route is composed, it binds the host controller's detail handlers
 * and hands Compose a disposable to release them, and the remembered dialog holders decide which
 * alert is on screen.
 */
package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bytedance.trae.home.generated.resources.Res
import com.bytedance.trae.home.generated.resources.cmp_automation_branch
import com.bytedance.trae.home.generated.resources.cmp_automation_cancel
import com.bytedance.trae.home.generated.resources.cmp_automation_delete
import com.bytedance.trae.home.generated.resources.cmp_automation_delete_failed
import com.bytedance.trae.home.generated.resources.cmp_automation_edit
import com.bytedance.trae.home.generated.resources.cmp_automation_execution_failure_confirm
import com.bytedance.trae.home.generated.resources.cmp_automation_execution_failure_daily_limit_reached
import com.bytedance.trae.home.generated.resources.cmp_automation_execution_failure_execution_timeout
import com.bytedance.trae.home.generated.resources.cmp_automation_execution_failure_model_error
import com.bytedance.trae.home.generated.resources.cmp_automation_execution_failure_no_entitlement
import com.bytedance.trae.home.generated.resources.cmp_automation_execution_failure_not_in_activity_time
import com.bytedance.trae.home.generated.resources.cmp_automation_execution_failure_parallel_limited
import com.bytedance.trae.home.generated.resources.cmp_automation_execution_failure_parallel_limited_exhausted
import com.bytedance.trae.home.generated.resources.cmp_automation_execution_failure_parallel_limited_first
import com.bytedance.trae.home.generated.resources.cmp_automation_execution_failure_parallel_limited_superseded
import com.bytedance.trae.home.generated.resources.cmp_automation_execution_failure_parallel_limited_timeout
import com.bytedance.trae.home.generated.resources.cmp_automation_execution_failure_parallel_limited_token_expired
import com.bytedance.trae.home.generated.resources.cmp_automation_execution_failure_prompt_too_long
import com.bytedance.trae.home.generated.resources.cmp_automation_execution_failure_quota_exhausted
import com.bytedance.trae.home.generated.resources.cmp_automation_execution_failure_sandbox_failed
import com.bytedance.trae.home.generated.resources.cmp_automation_execution_failure_sensitive_content
import com.bytedance.trae.home.generated.resources.cmp_automation_execution_failure_session_failed
import com.bytedance.trae.home.generated.resources.cmp_automation_execution_failure_title
import com.bytedance.trae.home.generated.resources.cmp_automation_execution_failure_token_expired
import com.bytedance.trae.home.generated.resources.cmp_automation_execution_failure_unknown
import com.bytedance.trae.home.generated.resources.cmp_automation_execution_failure_worker_offline
import com.bytedance.trae.home.generated.resources.cmp_automation_history_current
import com.bytedance.trae.home.generated.resources.cmp_automation_history_empty_description
import com.bytedance.trae.home.generated.resources.cmp_automation_history_empty_title
import com.bytedance.trae.home.generated.resources.cmp_automation_history_error
import com.bytedance.trae.home.generated.resources.cmp_automation_history_running
import com.bytedance.trae.home.generated.resources.cmp_automation_history_title
import com.bytedance.trae.home.generated.resources.cmp_automation_history_waiting
import com.bytedance.trae.home.generated.resources.cmp_automation_load_failed
import com.bytedance.trae.home.generated.resources.cmp_automation_local_management_hint
import com.bytedance.trae.home.generated.resources.cmp_automation_repository
import com.bytedance.trae.home.generated.resources.cmp_automation_run_failed
import com.bytedance.trae.home.generated.resources.cmp_automation_run_now
import com.bytedance.trae.home.generated.resources.cmp_automation_run_started
import com.bytedance.trae.home.generated.resources.cmp_automation_run_triggering
import com.bytedance.trae.home.generated.resources.cmp_automation_toggle_disabling
import com.bytedance.trae.home.generated.resources.cmp_automation_toggle_enabling
import com.bytedance.trae.home.generated.resources.cmp_automation_toggle_failed
import com.bytedance.trae.kmp.home.automation.tracking.AutomationDetailPageSource
import com.bytedance.trae.kmp.home.automation.tracking.AutomationTracker
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationDetailAction
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationDetailScreenState
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationDetailState
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationDetailViewModel
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationExecutionBadge
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationExecutionFailurePresentation
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationExecutionUiItem
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationHostController
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationRunErrorPresentation
import com.bytedance.trae.kmp.ui.components.TraePullRefreshSkeleton
import com.bytedance.trae.kmp.ui.generated.resources.Res as UiRes
import com.bytedance.trae.kmp.ui.generated.resources.trae_common_loading
import org.jetbrains.compose.resources.stringResource

/**
 * An automation's detail: its card (switch, edit; run and delete are the title bar's more menu) and its
 * run history, whose runs open their conversation. Effects go through AutomationDetailEffectCollector;
 * the host's detail handlers (title-bar more, run, delete) act on this screen while it shows.
 */
@Composable
internal fun AutomationDetailRoute(
    viewModel: AutomationDetailViewModel,
    state: AutomationDetailScreenState,
    hostController: AutomationHostController?,
    onAutomationDeleted: (String) -> Unit,
    pageSource: AutomationDetailPageSource,
) {
    // Remembered across recompositions and handed to the collector. AutomationRunRejectionDialog
    // receives the holder itself rather than its value, so it reads and can reset the same state.
    val pendingRunRejection = remember { mutableStateOf<AutomationRunErrorPresentation?>(null) }
    // A non-null value shows the execution failure AlertDialog below, and dismissing it or tapping
    // confirm sets it back to null.
    val pendingExecutionFailure = remember { mutableStateOf<AutomationExecutionFailurePresentation?>(null) }
    // A new collector is built on each recomposition, but the LaunchedEffect below keys only on
    // viewModel and keeps collecting with the first one. Wrapping every string and the delete
    // callback in rememberUpdatedState is what lets that running collector read later values, such
    // as text after a locale change or a new onAutomationDeleted.
    val collector = AutomationDetailEffectCollector(
        hostController = hostController,
        loadFailed = rememberUpdatedState(stringResource(Res.string.cmp_automation_load_failed)),
        toggleEnabling = rememberUpdatedState(stringResource(Res.string.cmp_automation_toggle_enabling)),
        toggleDisabling = rememberUpdatedState(stringResource(Res.string.cmp_automation_toggle_disabling)),
        toggleFailed = rememberUpdatedState(stringResource(Res.string.cmp_automation_toggle_failed)),
        runTriggering = rememberUpdatedState(stringResource(Res.string.cmp_automation_run_triggering)),
        runStarted = rememberUpdatedState(stringResource(Res.string.cmp_automation_run_started)),
        runFailed = rememberUpdatedState(stringResource(Res.string.cmp_automation_run_failed)),
        pendingRunRejection = pendingRunRejection,
        latestDeleteFromDetail = rememberUpdatedState(onAutomationDeleted),
        deleteFailed = rememberUpdatedState(stringResource(Res.string.cmp_automation_delete_failed)),
        localManagementHint = rememberUpdatedState(stringResource(Res.string.cmp_automation_local_management_hint)),
        pendingExecutionFailure = pendingExecutionFailure,
    )
    // Collection restarts only when the view model changes and is cancelled when the route leaves
    // composition.
    LaunchedEffect(viewModel) { viewModel.effects.collect(collector) }
    // Compose disposes the returned AutomationDetailHandlersDisposable before each rebind, when
    // the host controller or view model changes, and when the route leaves composition. It
    // receives the controller that was current at binding time.
    DisposableEffect(hostController, viewModel) {
        // The menu delete and the direct delete both send the same Delete action, and the host's
        // load-failure callback is given an empty handler here.
        hostController?.bindDetailHandlers(
            onMore = { viewModel.onAction(AutomationDetailAction.ShowMoreMenu) },
            onRun = { viewModel.onAction(AutomationDetailAction.Run) },
            onDeleteMenu = { viewModel.onAction(AutomationDetailAction.Delete) },
            onDelete = { viewModel.onAction(AutomationDetailAction.Delete) },
            onExecutionDeleted = viewModel::onExecutionDeleted,
            onLoadFailed = {},
        )
        AutomationDetailHandlersDisposable(hostController)
    }
    // Any state other than Content yields null and only a placeholder box.
    val detail = (state as? AutomationDetailScreenState.Content)?.detail
    if (detail == null) {
        Box(Modifier.fillMaxSize().testTag("automation_detail_loading"))
        // Returning early also keeps the tracking and model effects from starting until content
        // exists.
        return
    }
    // Keyed on the task id, so a page view is tracked once per task shown rather than on every
    // recomposition.
    LaunchedEffect(detail.task.id) {
        AutomationTracker().trackDetailPageView(detail.task.id, detail.task.name, pageSource)
    }
    // A model without a display name of its own is named by the host (the server's model list).
    LaunchedEffect(detail.task.modelName, detail.task.modelDisplayName) {
        // Continues only when the task has a model name but a null or blank display name. For
        // example, a modelName with an empty modelDisplayName asks the host, while any non-blank
        // display name returns at once.
        val modelName = detail.task.modelName?.takeIf { detail.task.modelDisplayName.isNullOrBlank() } ?: return@LaunchedEffect
        // The host answers through a callback. A null answer leaves the task unchanged, and a
        // non-null one is passed to the view model together with the model name it was asked for.
        hostController?.resolveAutomationModel(detail.task.mode, modelName) { it?.let { viewModel.resolveModelDisplayName(modelName, it) } }
    }
    // Editing is delegated to the host's edit form, while every other interaction on the page goes
    // through the view model's onAction.
    AutomationDetailContent(detail, viewModel::onAction, onEdit = { hostController?.openEditForm(it) })
    AutomationRunRejectionDialog(pendingRunRejection)
    pendingExecutionFailure.value?.let { failure ->
        AlertDialog(
            onDismissRequest = { pendingExecutionFailure.value = null },
            confirmButton = {
                TextButton(onClick = { pendingExecutionFailure.value = null }) {
                    Text(stringResource(Res.string.cmp_automation_execution_failure_confirm))
                }
            },
            title = { Text(stringResource(Res.string.cmp_automation_execution_failure_title)) },
            text = { Text(executionFailureText(failure)) },
        )
    }
}

/**
 * The task card, then the run history under a pull to refresh: its runs open their conversation, an
 * empty history offers a run, the footer shows the next page loading.
 */
@Composable
private fun AutomationDetailContent(
    detail: AutomationDetailState,
    onAction: (AutomationDetailAction) -> Unit,
    onEdit: (String) -> Unit,
) {
    val history = detail.history
    val loading = stringResource(UiRes.string.trae_common_loading)
    // Pull to refresh stays disabled until the first history page has loaded, so a refresh cannot
    // overlap the initial load.
    TraePullRefreshSkeleton(
        refreshing = history.isRefreshing,
        enabled = history.hasLoadedFirstPage,
        onRefresh = { onAction(AutomationDetailAction.RefreshHistory) },
        indicatorContentDescription = loading,
        indicatorOffset = 0.dp,
    ) {
        // Inside LazyColumn item blocks, this refers to the item scope, so the skeleton is
        // captured here for refreshContent calls.
        val skeleton = this
        // Builds an AutomationExecutionOpenAction for the tapped run and invokes it at once.
        val openExecution: (AutomationExecutionUiItem) -> Unit = { AutomationExecutionOpenAction(onAction, it)() }
        // Fixed keys for the card, title and footer, and per-run keys for executions, keep each
        // row's state attached to the same item as pages are added.
        LazyColumn(Modifier.fillMaxSize().testTag("automation_detail")) {
            item(key = "task") { AutomationDetailTaskItem(detail, onAction, onEdit)(this) }
            item(key = "history_title") {
                Text(stringResource(Res.string.cmp_automation_history_title), skeleton.refreshContent(Modifier.padding(16.dp)))
            }
            // The empty state waits for the first page, so a history that is still loading is not
            // shown as empty.
            if (history.hasLoadedFirstPage && history.items.isEmpty()) {
                item(key = "history_empty") { AutomationDetailRunEmptyItem(detail, skeleton, onAction) }
            }
            // The "execution:" prefix keeps run keys from clashing with the fixed "task",
            // "history_title", "history_empty" and "history_footer" keys.
            itemsIndexed(history.items, key = { _, execution -> "execution:${execution.id}" }) { index, execution ->
                // Reaching the last run asks for the next page.
                if (index == history.items.lastIndex && history.nextPageToken != null) {
                    // Keyed on the last run's id. With 20 runs and a next page token, composing
                    // index 19 sends LoadNextPage once. When a page arrives, the last id changes
                    // and the next end can trigger again, while a null token stops paging.
                    LaunchedEffect(execution.id) { onAction(AutomationDetailAction.LoadNextPage) }
                }
                AutomationDetailItemContent(history.items, skeleton, openExecution)(this, index)
            }
            // The footer item is always present, and AutomationDetailLoadingItem decides from the
            // detail what it shows.
            item(key = "history_footer") { AutomationDetailLoadingItem(detail, loading, skeleton) }
        }
    }
}

/** The automation: name, prompt, model, repository and branch for code tasks, its switch and the edit action. */
@Composable
internal fun AutomationDetailTaskCard(
    state: AutomationDetailState,
    onToggle: (Boolean) -> Unit,
    onEdit: () -> Unit,
) {
    val task = state.task
    // The text column takes the remaining width through weight, pushing the switch and the edit
    // action to the row's end.
    Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(task.name)
            Text(task.prompt.content)
            // Model, repository and branch rows appear only when their values are non-null, and
            // repository and branch additionally need showCodeFields.
            task.modelDisplayName?.let { Text(it) }
            if (task.showCodeFields) {
                task.repositoryName?.let { Text("${stringResource(Res.string.cmp_automation_repository)}: $it") }
                task.branch?.let { Text("${stringResource(Res.string.cmp_automation_branch)}: $it") }
            }
        }
        // Disabled while canToggle is false, while the task is pending, or while a toggle is
        // already in flight, so a second toggle cannot be sent before the first settles.
        Switch(
            checked = task.enabled,
            onCheckedChange = onToggle,
            enabled = state.canToggle && !state.pending && !state.togglePending,
            modifier = Modifier.testTag("automation_detail_toggle"),
        )
        // The edit action is shown only when canEdit holds, and tapping it calls onEdit with no
        // argument.
        if (state.canEdit) {
            Text(stringResource(Res.string.cmp_automation_edit), Modifier.clickable(onClick = onEdit).padding(8.dp).testTag("automation_detail_edit"))
        }
    }
}

/** No run yet: says so, and offers a run when the automation may run. */
@Composable
internal fun AutomationHistoryEmptyState(canRun: Boolean, runPending: Boolean, onRunClick: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(stringResource(Res.string.cmp_automation_history_empty_title))
        Text(stringResource(Res.string.cmp_automation_history_empty_description))
        // The run button appears only when the automation may run, and it is disabled while a run
        // is pending so repeated taps do not send duplicate run requests.
        if (canRun) {
            TextButton(onClick = onRunClick, enabled = !runPending) { Text(stringResource(Res.string.cmp_automation_run_now)) }
        }
    }
}

/** One run: its date, its badge, whether it is the conversation the detail was opened from; a tap opens it. */
@Composable
internal fun AutomationExecutionCard(item: AutomationExecutionUiItem, onClick: () -> Unit) {
    // The whole row is the tap target, and the test tag embeds the run id so UI tests can address
    // a single run.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp).testTag("automation_execution_${item.id}")) {
        Text(item.displayDate, Modifier.weight(1f))
        // Each badge maps to one localized label, and None draws nothing.
        when (item.badge) {
            AutomationExecutionBadge.Running -> Text(stringResource(Res.string.cmp_automation_history_running))
            AutomationExecutionBadge.Waiting -> Text(stringResource(Res.string.cmp_automation_history_waiting))
            AutomationExecutionBadge.Error -> Text(stringResource(Res.string.cmp_automation_history_error))
            AutomationExecutionBadge.None -> Unit
        }
        // Marks the run whose conversation the detail screen was opened from.
        if (item.isCurrent) Text(stringResource(Res.string.cmp_automation_history_current))
    }
}

/**
 * This is composable because stringResource needs a composition. Parameterised cases pass their
 * numbers as format arguments, so ParallelLimitedFirstFailure with running 3 and limit 5 formats
 * its string with 3 and 5. Raw returns its own reason string unchanged.
 */
@Composable
private fun executionFailureText(failure: AutomationExecutionFailurePresentation): String = when (failure) {
    AutomationExecutionFailurePresentation.Unknown -> stringResource(Res.string.cmp_automation_execution_failure_unknown)
    AutomationExecutionFailurePresentation.SandboxFailed -> stringResource(Res.string.cmp_automation_execution_failure_sandbox_failed)
    AutomationExecutionFailurePresentation.ModelError -> stringResource(Res.string.cmp_automation_execution_failure_model_error)
    AutomationExecutionFailurePresentation.SessionFailed -> stringResource(Res.string.cmp_automation_execution_failure_session_failed)
    AutomationExecutionFailurePresentation.TokenExpired -> stringResource(Res.string.cmp_automation_execution_failure_token_expired)
    AutomationExecutionFailurePresentation.ParallelLimitedTokenExpired -> stringResource(Res.string.cmp_automation_execution_failure_parallel_limited_token_expired)
    AutomationExecutionFailurePresentation.NoEntitlement -> stringResource(Res.string.cmp_automation_execution_failure_no_entitlement)
    AutomationExecutionFailurePresentation.QuotaExhausted -> stringResource(Res.string.cmp_automation_execution_failure_quota_exhausted)
    AutomationExecutionFailurePresentation.NotInActivityTime -> stringResource(Res.string.cmp_automation_execution_failure_not_in_activity_time)
    AutomationExecutionFailurePresentation.SensitiveContent -> stringResource(Res.string.cmp_automation_execution_failure_sensitive_content)
    AutomationExecutionFailurePresentation.PromptTooLong -> stringResource(Res.string.cmp_automation_execution_failure_prompt_too_long)
    AutomationExecutionFailurePresentation.DailyLimitReached -> stringResource(Res.string.cmp_automation_execution_failure_daily_limit_reached)
    is AutomationExecutionFailurePresentation.ParallelLimitedExhausted -> stringResource(Res.string.cmp_automation_execution_failure_parallel_limited_exhausted, failure.limit)
    is AutomationExecutionFailurePresentation.ParallelLimitedFirstFailure -> stringResource(Res.string.cmp_automation_execution_failure_parallel_limited_first, failure.running, failure.limit)
    AutomationExecutionFailurePresentation.ParallelLimitedSuperseded -> stringResource(Res.string.cmp_automation_execution_failure_parallel_limited_superseded)
    AutomationExecutionFailurePresentation.ParallelLimitedTimeout -> stringResource(Res.string.cmp_automation_execution_failure_parallel_limited_timeout)
    is AutomationExecutionFailurePresentation.ParallelLimited -> stringResource(Res.string.cmp_automation_execution_failure_parallel_limited, failure.limit)
    AutomationExecutionFailurePresentation.ExecutionTimeout -> stringResource(Res.string.cmp_automation_execution_failure_execution_timeout)
    AutomationExecutionFailurePresentation.WorkerOffline -> stringResource(Res.string.cmp_automation_execution_failure_worker_offline)
    is AutomationExecutionFailurePresentation.Raw -> failure.reason
}
