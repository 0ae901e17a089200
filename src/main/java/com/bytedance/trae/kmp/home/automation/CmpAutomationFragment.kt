/*
 * Hosts the automation task list as a Compose page inside a native fragment, feeding the list view
 * model's state into AutomationRoute and giving AutomationHostController one Android handler per
 * host action: start a chat, open a conversation, open the template, manual or edit sheets, open a
 * detail, and resolve a model name. The create button in the native title bar opens a popup menu,
 * and each menu item goes through the same host controller, so menu clicks and Compose-side
 * requests reach the same handlers. Deletes started from the detail page are recorded in
 * pendingDeleteTaskId and finished when the view model's effect stream reports the outcome. FPS
 * scene tracking is on only while the fragment is both resumed and not hidden. Handlers are
 * registered in onComposeViewCreated, and the popup and controller are released in onDestroyView.
 */
package com.bytedance.trae.kmp.home.automation

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.bytedance.trae.common.widget.TraeTitleBar
import com.bytedance.trae.conversation.ConversationActivity
import com.bytedance.trae.home.R
import com.bytedance.trae.home.generated.resources.Res
import com.bytedance.trae.home.generated.resources.automation_create_from_template
import com.bytedance.trae.home.generated.resources.automation_create_manually
import com.bytedance.trae.home.generated.resources.automation_create_via_chat
import com.bytedance.trae.home.solo.task.toAndroidConversation
import com.bytedance.trae.home.solo.task.TaskViewModel
import com.bytedance.trae.im.service.CliType
import com.bytedance.trae.kmp.home.automation.tracking.AutomationCreateSource
import com.bytedance.trae.kmp.home.automation.tracking.AutomationTracker
import com.bytedance.trae.kmp.home.automation.ui.AutomationRoute
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationAction
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationEffect
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationHostController
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationListViewModel
import com.bytedance.trae.kmp.network.AndroidKmpHttpClientFactory
import com.bytedance.trae.kmp.ui.chrome.TraeUiText
import com.bytedance.trae.kmp.ui.container.TraeComposePageFragment
import com.bytedance.trae.kmp.ui.container.canPerformHostUiAction
import com.bytedance.trae.kmp.ui.container.showSafely
import com.bytedance.trae.kmp.ui.generated.resources.Res as UiRes
import com.bytedance.trae.kmp.ui.generated.resources.trae_cmp_native_automation_create_chat
import com.bytedance.trae.kmp.ui.generated.resources.trae_cmp_native_automation_create_manual
import com.bytedance.trae.kmp.ui.generated.resources.trae_cmp_native_automation_create_template
import com.bytedance.trae.kmp.ui.menu.TraeNativeMenu
import com.bytedance.trae.kmp.ui.menu.TraeNativeMenuIcon
import com.bytedance.trae.kmp.ui.menu.TraeNativeMenuItem
import com.bytedance.trae.kmp.ui.menu.TraeNativeMenuPopup
import com.bytedance.trae.kmp.ui.menu.TraeNativeMenuSection
import kotlinx.coroutines.launch
import java.io.Serializable

class CmpAutomationFragment : TraeComposePageFragment() {
    /**
     * Keeps the popup that is showing, so a repeated tap or view teardown can dismiss it before it
     * is replaced or dropped.
     */
    private var createMenu: TraeNativeMenuPopup? = null


    companion object {
        /**
         * The title bar is given exactly one right action, so index 0 addresses it for its icon,
         * view id, description, click listener and popup anchor alike.
         */
        private const val CREATE_ACTION_INDEX = 0
    }

    override val titleResId: Int = R.string.solo_task_automation
    override val composeViewId: Int = R.id.cmp_automation_root
    /**
     * Fragment-scoped and built through the nested factory, because the view model's constructor
     * needs an HTTP client.
     */
    private val viewModel: AutomationListViewModel by viewModels { AutomationListViewModelFactory() }

    private val hostController = AutomationHostController()

    /**
     * Set only by deleteFromDetail. A DeleteSucceeded effect that arrives while this is null is
     * ignored, so deletes started from the list itself never call the activity's deletion hook.
     */
    private var pendingDeleteTaskId: String? = null
    private val tracker = AutomationTracker()
    private val notificationPromptCoordinator = AutomationNotificationPromptCoordinator()

    /**
     * Scoped to the activity, so other fragments of the same activity get the same instance. It is
     * created on first use, which must happen while attached, because requireActivity throws
     * otherwise.
     */
    private val taskViewModel: TaskViewModel by lazy {
        ViewModelProvider(requireActivity())[TaskViewModel::class.java]
    }

    @Composable
    override fun RenderContent() {
        val state = viewModel.state.collectAsStateWithLifecycle()
        AutomationRoute(
            viewModel = viewModel,
            state = state.value,
            hostController = hostController,
        )
    }

    /**
     * The hashCode suffix gives each fragment instance its own owner key, so its activate and
     * deactivate calls on the activity's FPS controller always pair up.
     */
    private val fpsOwner = "automation_list_${hashCode()}"

    override fun onResume() {
        super.onResume()
        // A hidden fragment can still be resumed, and skipping it here keeps a hidden list from
        // counting as the active "automation" scene.
        if (!isHidden) {
            (activity as? AutomationActivity)?.fpsSceneController?.activate(fpsOwner, "automation")
        }
    }

    override fun onPause() {
        (activity as? AutomationActivity)?.fpsSceneController?.deactivate(fpsOwner)
        super.onPause()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        val controller = (activity as? AutomationActivity)?.fpsSceneController ?: return
        // Both transitions are covered: hiding always deactivates, and showing activates only if
        // already resumed. The reverse order, shown then resumed, is handled by onResume.
        if (hidden) controller.deactivate(fpsOwner) else if (isResumed) controller.activate(fpsOwner, "automation")
    }

    override fun onComposeViewCreated(view: View, savedInstanceState: Bundle?) {
        val titleBar = view.findViewById<TraeTitleBar>(com.bytedance.trae.kmp.ui.R.id.trae_cmp_title_bar)
        titleBar.setTitleIcon(com.bytedance.trae.kmp.ui.R.drawable.trae_cmp_native_automation_cloud)
        titleBar.setRightActions(listOf(TraeTitleBar.Action.MORE))
        titleBar.setRightActionResource(CREATE_ACTION_INDEX, com.bytedance.trae.kmp.ui.R.drawable.trae_cmp_native_automation_add)
        titleBar.setRightActionViewId(CREATE_ACTION_INDEX, R.id.automation_create_action)
        titleBar.setRightActionContentDescription(
            CREATE_ACTION_INDEX,
            getString(R.string.automation_create),
        )
        titleBar.setOnRightActionClickListener(CREATE_ACTION_INDEX) {
            showCreateMenu(titleBar)
        }

        // Opens a fresh conversation screen with the prompt as initial input. It returns early
        // without starting anything when canPerformHostUiAction reports false.
        hostController.setStartNewChatHandler { prompt ->
            if (!canPerformHostUiAction()) return@setStartNewChatHandler
            val intent = Intent(requireContext(), ConversationActivity::class.java)
            intent.putExtra("extra_enter_from", "task_list")
            intent.putExtra("extra_initial_input_text", prompt)
            startActivity(intent)
        }

        // The lookup completes through a callback, and the activity is read only once that
        // callback runs. In every shown branch the controller's callback runs once: with false
        // when no conversation matches or the host is not an AutomationActivity, otherwise with
        // the result of openExecutionConversation.
        hostController.setOpenConversationHandler { conversationId, callback ->
            taskViewModel.resolveConversationByCliConversationId(conversationId) { conversation ->
                val automationActivity = activity as? AutomationActivity
                if (conversation == null || automationActivity == null) {
                    callback(false)
                    return@resolveConversationByCliConversationId
                }

                // A missing displayEnvironment falls back to CliType.REMOTE's value, and that
                // value is written into the conversation before it is serialized into the intent.
                conversation.environment = conversation.displayEnvironment
                    ?: CliType.REMOTE.value

                val intent = Intent(automationActivity, ConversationActivity::class.java)
                intent.putExtra("extra_enter_from", "task_list")
                intent.putExtra("extra_conversation", conversation as Serializable)
                callback(automationActivity.openExecutionConversation(intent))
            }
        }

        // The sixth argument is unused. The execution opens in "edit" mode with the navigation
        // target of the task, if the view model has it cached, and a null target otherwise;
        // nothing happens when the host is not an AutomationActivity.
        hostController.setOpenHistoryConversationHandler { taskId, taskName, executionId, chatSessionId, executionTime, _, sharedConversation ->
            if (!canPerformHostUiAction()) return@setOpenHistoryConversationHandler
            val conversation = sharedConversation.toAndroidConversation()
            conversation.environment = conversation.displayEnvironment
                ?: CliType.REMOTE.value
            val automationActivity = activity as? AutomationActivity
            if (automationActivity != null) {
                automationActivity.openExecutionConversation(
                    ConversationActivity.executionIntent(
                        requireContext(),
                        conversation,
                        taskId,
                        chatSessionId,
                        executionId,
                        taskName = taskName,
                        executionTime = executionTime,
                        mode = "edit",
                        detailTarget = viewModel.currentTask(taskId)?.navigationTarget(),
                    )
                )
            }
        }

        hostController.setOpenTemplateSheetHandler {
            if (!canPerformHostUiAction()) return@setOpenTemplateSheetHandler
            // Every sheet is shown under the same tag, "CmpAutomationTemplateSheet", which is what
            // lets the form handler below find an already open sheet.
            CmpAutomationTemplateSheet.newInstance().showSafely(parentFragmentManager, "CmpAutomationTemplateSheet")
        }
        hostController.setOpenTemplateFormHandler { template, updateExisting ->
            if (!canPerformHostUiAction()) return@setOpenTemplateFormHandler
            val currentSheet = parentFragmentManager.findFragmentByTag("CmpAutomationTemplateSheet") as? CmpAutomationTemplateSheet
            // With updateExisting and an open sheet, the existing sheet switches to the form in
            // place. In every other case a new form-only sheet is shown, for example when
            // updateExisting is true but the sheet has been dismissed.
            if (updateExisting && currentSheet != null) {
                currentSheet.openForm(template)
            } else {
                CmpAutomationTemplateSheet.newFormInstance(template).showSafely(parentFragmentManager, "CmpAutomationTemplateSheet")
            }
        }
        hostController.setOpenManualFormHandler {
            if (!canPerformHostUiAction()) return@setOpenManualFormHandler
            CmpAutomationTemplateSheet.newManualFormInstance()
                .showSafely(parentFragmentManager, "CmpAutomationTemplateSheet")
        }
        hostController.setOpenEditFormHandler { taskId ->
            if (!canPerformHostUiAction()) return@setOpenEditFormHandler
            CmpAutomationTemplateSheet.newEditFormInstance(taskId)
                .showSafely(parentFragmentManager, "CmpAutomationTemplateSheet")
        }
        // Launched in the view lifecycle scope, so the lookup is cancelled with the view; if that
        // happens, onResolved is never called.
        hostController.setResolveAutomationModelHandler { mode, modelName, onResolved ->
            viewLifecycleOwner.lifecycleScope.launch {
                onResolved(resolveRemoteAutomationModelDisplayName(mode, modelName))
            }
        }
        // The second argument is dropped; only the task id and cron are passed to the activity's
        // detail pane.
        hostController.setOpenDetailHandler { taskId, _, cron ->
            (activity as? AutomationActivity)?.openListDetail(taskId, cron)
        }
        // The force flag is passed through as hasLoadedFirstPage, together with the current
        // activity, which may be null.
        hostController.setAutomationListUpdatedHandler { taskIds, force ->
            notificationPromptCoordinator.onAutomationListUpdated(
                taskIds = taskIds,
                hasLoadedFirstPage = force,
                host = activity,
            )
        }

        // Finishes a delete started from the detail page once the list reports its outcome.
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection lives as long as the view does. Only the two delete outcomes are acted on
            // here, and every other effect is ignored.
            viewModel.effects.collect { effect ->
                when (effect) {
                    AutomationEffect.DeleteSucceeded -> {
                        // The pending id is cleared before the activity is notified, so a second
                        // DeleteSucceeded does not repeat the notification.
                        val deletedTaskId = pendingDeleteTaskId ?: return@collect
                        pendingDeleteTaskId = null
                        (activity as? AutomationActivity)?.handleAutomationDeleted(deletedTaskId)
                    }

                    // A failed delete only forgets the pending id; the activity is not told.
                    AutomationEffect.DeleteFailed -> {
                        pendingDeleteTaskId = null
                    }

                    else -> Unit
                }
            }
        }
    }

    /**
     * Any previous popup is dismissed first. If the anchor view cannot be found, nothing new is
     * shown, and createMenu still refers to the dismissed popup.
     */
    private fun showCreateMenu(titleBar: TraeTitleBar) {
        createMenu?.dismiss()
        val anchor = titleBar.getRightActionVisualAnchor(CREATE_ACTION_INDEX) ?: return
        // One section with three items. Each item records its create source with the tracker and
        // then calls the host controller, which runs the handler registered in
        // onComposeViewCreated.
        val menu = TraeNativeMenu(
            sections = listOf(
                TraeNativeMenuSection(
                    items = listOf(
                        TraeNativeMenuItem(
                            id = "automation_create_via_chat_item",
                            title = TraeUiText.Resource(Res.string.automation_create_via_chat),
                            icon = TraeNativeMenuIcon(
                                drawable = UiRes.drawable.trae_cmp_native_automation_create_chat,
                                iosAssetName = "trae_cmp_native_automation_create_chat",
                            ),
                            onClick = {
                                tracker.trackCreateClick(AutomationCreateSource.Chat)
                                hostController.startNewChatWithPrefill(
                                    prompt = getString(R.string.automation_prefill),
                                )
                            },
                        ),
                        TraeNativeMenuItem(
                            id = "automation_create_from_template_item",
                            title = TraeUiText.Resource(Res.string.automation_create_from_template),
                            icon = TraeNativeMenuIcon(
                                drawable = UiRes.drawable.trae_cmp_native_automation_create_template,
                                iosAssetName = "trae_cmp_native_automation_create_template",
                            ),
                            onClick = {
                                tracker.trackCreateClick(AutomationCreateSource.Template)
                                hostController.openTemplateSheet()
                            },
                        ),
                        TraeNativeMenuItem(
                            id = "automation_create_manually_item",
                            title = TraeUiText.Resource(Res.string.automation_create_manually),
                            icon = TraeNativeMenuIcon(
                                drawable = UiRes.drawable.trae_cmp_native_automation_create_manual,
                                iosAssetName = "trae_cmp_native_automation_create_manual",
                            ),
                            onClick = {
                                tracker.trackCreateClick(AutomationCreateSource.Manual)
                                hostController.openManualForm()
                            },
                        ),
                    ),
                ),
            ),
        )
        val popup = TraeNativeMenuPopup(
            anchor = anchor,
            menu = menu,
            menuWidth = 240.dp,
            itemHeight = 48.dp,
        )
        popup.showOverlappingTopEnd()
        // The popup is stored only after it is shown, so onDestroyView and the next showCreateMenu
        // can dismiss it.
        createMenu = popup
    }

    /**
     * The popup is dismissed and the controller is unbound before super. This pairs with the
     * handler registration in onComposeViewCreated, which runs again for each new view.
     */
    override fun onDestroyView() {
        createMenu?.dismiss()
        createMenu = null
        hostController.unbind()
        super.onDestroyView()
    }

    /**
     * Back finishes the whole activity instead of popping this fragment.
     */
    override fun onBackAction() {
        requireActivity().finish()
    }

    /**
     * Hands out the same fragment-scoped instance, so a detail page shares the list's state and
     * effects.
     */
    internal fun sharedViewModel(): AutomationListViewModel = viewModel

    /**
     * The detail page uses the same controller, and therefore the same handlers registered above.
     */
    internal fun hostControllerForDetail(): AutomationHostController = hostController

    /**
     * The id is recorded before Delete is dispatched, so the effect collector can match the
     * outcome; the detail pane is then closed without waiting for the result.
     */
    internal fun deleteFromDetail(taskId: String) {
        pendingDeleteTaskId = taskId
        viewModel.onAction(AutomationAction.Delete(taskId))
        (activity as? AutomationActivity)?.closeListDetail()
    }

    internal fun confirmExternalDelete(taskId: String) {
        // Only delegates to the view model. Unlike deleteFromDetail, it sets no pending id, so no
        // deletion callback follows.
        viewModel.confirmExternalDelete(taskId)
    }

    /**
     * Ignores modelClass and always builds an AutomationListViewModel, which is why the cast to T
     * is unchecked; it is used only by the viewModels delegate above.
     */
    class AutomationListViewModelFactory : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return AutomationListViewModel(
                httpClient = AndroidKmpHttpClientFactory.get(),
            ) as T
        }
    }
}
