/*
 * Turns each AutomationDetailEffect handed to this FlowCollector into host-side feedback: toasts
 * through KmpHostActions, calls on the optional host controller, or writes into Compose state.
 * Message texts arrive as State<String> holders and are read with .value only when an effect is
 * handled, so the strings current at that moment are shown. Run rejections and execution failures
 * are not shown here; they are placed in the two MutableState slots for composable code to read.
 */
package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationDetailEffect
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationExecutionFailurePresentation
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationHostController
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationRunErrorPresentation
import com.bytedance.trae.kmp.host.KmpHostActions
import com.bytedance.trae.kmp.host.KmpToastStyle

import kotlinx.coroutines.flow.FlowCollector

/**
 * The delete callback is also held in a State, so DeleteSucceeded calls whatever lambda is current
 * when the effect arrives, not the one present at construction.
 */
internal class AutomationDetailEffectCollector(
    private val hostController: AutomationHostController?,
    private val loadFailed: State<String>,
    private val toggleEnabling: State<String>,
    private val toggleDisabling: State<String>,
    private val toggleFailed: State<String>,
    private val runTriggering: State<String>,
    private val runStarted: State<String>,
    private val runFailed: State<String>,
    private val pendingRunRejection: MutableState<AutomationRunErrorPresentation?>,
    private val latestDeleteFromDetail: State<(String) -> Unit>,
    private val deleteFailed: State<String>,
    private val localManagementHint: State<String>,
    private val pendingExecutionFailure: MutableState<AutomationExecutionFailurePresentation?>,
) : FlowCollector<AutomationDetailEffect> {

    override suspend fun emit(effect: AutomationDetailEffect) {
        // Toggle effects tag their loading and error toasts with the taskId, so ToggleSucceeded
        // dismisses exactly the toast that ToggleStarted opened for that task.
        when (effect) {
            // History load and delete failures use the default toast style, unlike the run and
            // toggle feedback placed below navigation.
            AutomationDetailEffect.HistoryLoadFailed ->
                KmpHostActions.showToast(loadFailed.value)

            is AutomationDetailEffect.ToggleStarted ->
                KmpHostActions.showLoadingToast(
                    if (effect.enabled) toggleEnabling.value else toggleDisabling.value,
                    KmpToastStyle.BelowNavigation,
                    effect.taskId,
                )

            is AutomationDetailEffect.ToggleSucceeded ->
                KmpHostActions.dismissToast(effect.taskId)

            is AutomationDetailEffect.ToggleFailed ->
                KmpHostActions.showErrorToast(toggleFailed.value, KmpToastStyle.BelowNavigation, effect.taskId)

            // This loading toast has no id, so nothing here dismisses it by id; the later success
            // or error toast is shown in the same BelowNavigation style.
            AutomationDetailEffect.RunTriggering ->
                KmpHostActions.showLoadingToast(runTriggering.value, KmpToastStyle.BelowNavigation)

            is AutomationDetailEffect.RunStarted -> {
                // The success toast comes first and still appears when hostController is null;
                // only the controller notification is skipped then.
                KmpHostActions.showSuccessToast(runStarted.value, KmpToastStyle.BelowNavigation)
                hostController?.notifyRunStarted(effect.chatSessionId, effect.taskName)
            }

            // A rejected run is not toasted here; RunRejected goes to pendingRunRejection instead.
            AutomationDetailEffect.RunFailed ->
                KmpHostActions.showErrorToast(runFailed.value, KmpToastStyle.BelowNavigation)

            is AutomationDetailEffect.RunRejected ->
                pendingRunRejection.value = effect.presentation

            is AutomationDetailEffect.DeleteSucceeded ->
                latestDeleteFromDetail.value(effect.taskId)

            AutomationDetailEffect.DeleteFailed ->
                KmpHostActions.showToast(deleteFailed.value)

            AutomationDetailEffect.ShowLocalManagementHint ->
                KmpHostActions.showToast(localManagementHint.value, KmpToastStyle.BelowNavigation)

            is AutomationDetailEffect.ShowExecutionFailure ->
                pendingExecutionFailure.value = effect.presentation

            is AutomationDetailEffect.OpenConversation ->
                hostController?.openHistoryConversation(
                    effect.taskId,
                    effect.taskName,
                    effect.executionId,
                    effect.chatSessionId,
                    effect.executionTime,
                    effect.isExecutionActive,
                    effect.conversation,
                )
        }
    }
}
