/*
 * Turns one-shot automation effects into host-side UI actions. emit runs for each AutomationEffect
 * collected from a flow and maps it to a toast call on KmpHostActions, a write to shared state, or
 * navigation through the host controller. Message texts are read from State holders at emit time,
 * so the latest values are used rather than those present at construction. CreateSucceeded,
 * CreateFailed and DeleteSucceeded produce no action here.
 */
package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationEffect
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationHostController
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationListViewModel
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationRunErrorPresentation
import com.bytedance.trae.kmp.host.KmpHostActions
import com.bytedance.trae.kmp.host.KmpToastStyle

import kotlinx.coroutines.flow.FlowCollector

internal class AutomationRouteCollector(
    private val hostController: AutomationHostController,
    private val viewModel: AutomationListViewModel,
    private val latestLoadFailed: State<String>,
    private val latestToggleEnabling: State<String>,
    private val latestToggleDisabling: State<String>,
    private val latestToggleFailed: State<String>,
    private val latestRunTriggering: State<String>,
    private val latestRunFailed: State<String>,
    private val pendingRunRejection: MutableState<AutomationRunErrorPresentation?>,
    private val latestRunStarted: State<String>,
    private val latestDeleteFailed: State<String>,
) : FlowCollector<AutomationEffect> {
    override suspend fun emit(effect: AutomationEffect) {
        when (effect) {
            AutomationEffect.LoadFailed -> {
                KmpHostActions.showToast(latestLoadFailed.value)
            }
            AutomationEffect.CreateSucceeded -> {
            }
            AutomationEffect.CreateFailed -> {
            }
            is AutomationEffect.ToggleStarted -> {
                // Toggle toasts are keyed by the task id. That lets a later ToggleSucceeded
                // dismiss this task's loading toast, and lets ToggleFailed show its error under
                // the same id.
                KmpHostActions.showLoadingToast(
                    if (effect.enabled) {
                        latestToggleEnabling.value
                    } else {
                        latestToggleDisabling.value
                    },
                    KmpToastStyle.BelowNavigation,
                    effect.taskId,
                )
            }
            is AutomationEffect.ToggleSucceeded -> {
                KmpHostActions.dismissToast(effect.taskId)
            }
            is AutomationEffect.ToggleFailed -> {
                KmpHostActions.showErrorToast(
                    latestToggleFailed.value,
                    KmpToastStyle.BelowNavigation,
                    effect.taskId,
                )
            }
            AutomationEffect.RunTriggering -> {
                KmpHostActions.showLoadingToast(latestRunTriggering.value, KmpToastStyle.BelowNavigation)
            }
            AutomationEffect.RunFailed -> {
                KmpHostActions.showErrorToast(latestRunFailed.value, KmpToastStyle.BelowNavigation)
            }
            is AutomationEffect.RunRejected -> {
                // A rejection is not shown as a toast. Its presentation is stored in the shared
                // mutable state, where code observing that state can present it.
                pendingRunRejection.value = effect.presentation
            }
            AutomationEffect.RunStarted -> {
                KmpHostActions.showSuccessToast(latestRunStarted.value, KmpToastStyle.BelowNavigation)
            }
            AutomationEffect.DeleteSucceeded -> {
            }
            AutomationEffect.DeleteFailed -> {
                KmpHostActions.showToast(latestDeleteFailed.value)
            }
            is AutomationEffect.OpenConversation -> {
                // The view model's reportConversationOpenResult is passed as the callback, so the
                // result of opening the chat session goes back to the view model.
                hostController.openConversation(effect.chatSessionId, viewModel::reportConversationOpenResult)
            }
            is AutomationEffect.RunStartedAndOpenDetail -> {
                // The steps run in this order: the success toast is shown first, then the host is
                // told of the run by session id and task name, and then the task detail opens with
                // its id and list index.
                KmpHostActions.showSuccessToast(latestRunStarted.value, KmpToastStyle.BelowNavigation)
                hostController.notifyRunStarted(effect.chatSessionId, effect.taskName)
                hostController.openDetail(effect.taskId, effect.taskIndex)
            }
        }
    }
}
