/*
 * Hosts the automation detail screen in a fragment. It reads its arguments, builds an
 * AutomationDetailViewModel through DetailFactory, renders AutomationDetailRoute in Compose, and
 * connects AutomationHostController callbacks to native title-bar actions, the overflow menu, the
 * edit sheet and conversation navigation. The factory chooses among four setups: the list's shared
 * model for list entries, a local read-only model keyed by CLI id, a cloud model, or a model that
 * can only fail. Failed and NotFound states, checked both in Compose and on resume, close the page
 * through the hosting AutomationActivity. The top-level extensions convert between navigation
 * targets, task definitions, custom models and load results.
 */
package com.bytedance.trae.kmp.home.automation

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.unit.dp
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.bytedance.trae.common.widget.TraeTitleBar
import com.bytedance.trae.conversation.ConversationActivity
import com.bytedance.trae.conversation.automation.AutomationTaskDetailNavigation
import com.bytedance.trae.home.R
import com.bytedance.trae.home.solo.task.TaskViewModel
import com.bytedance.trae.home.solo.task.toAndroidConversation
import com.bytedance.trae.im.service.CliType
import com.bytedance.trae.kmp.home.automation.data.AutomationHistoryRepository
import com.bytedance.trae.kmp.home.automation.data.AutomationHistorySource
import com.bytedance.trae.kmp.home.automation.data.AutomationTaskLoadResult
import com.bytedance.trae.kmp.home.automation.data.AutomationTaskSource
import com.bytedance.trae.kmp.home.automation.data.DefaultAutomationHistoryRepository
import com.bytedance.trae.kmp.home.automation.data.automationTask
import com.bytedance.trae.kmp.home.automation.tracking.AutomationDetailPageSource
import com.bytedance.trae.kmp.home.automation.ui.AutomationDetailRoute
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationDetailAccessPolicy
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationDetailDefinitionFreshness
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationDetailScreenState
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationDetailViewModel
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationHostController
import com.bytedance.trae.kmp.home.setting.scope.AndroidAccountKmpRuntime
import com.bytedance.trae.kmp.home.tasks.TaskDefinitionSource
import com.bytedance.trae.kmp.home.tasks.TaskDomainRepository
import com.bytedance.trae.kmp.host.KmpHostActions
import com.bytedance.trae.kmp.network.AndroidKmpHttpClientFactory
import com.bytedance.trae.kmp.network.KmpHttpClient
import com.bytedance.trae.kmp.ui.chrome.TraeUiText
import com.bytedance.trae.kmp.ui.container.TraeComposePageFragment
import com.bytedance.trae.kmp.ui.container.canPerformHostUiAction
import com.bytedance.trae.kmp.ui.container.showSafely
import com.bytedance.trae.kmp.ui.generated.resources.Res
import com.bytedance.trae.kmp.ui.generated.resources.trae_cmp_native_automation_delete
import com.bytedance.trae.kmp.ui.generated.resources.trae_cmp_native_automation_run
import com.bytedance.trae.kmp.ui.menu.TraeNativeMenu
import com.bytedance.trae.kmp.ui.menu.TraeNativeMenuIcon
import com.bytedance.trae.kmp.ui.menu.TraeNativeMenuItem
import com.bytedance.trae.kmp.ui.menu.TraeNativeMenuPopup
import com.bytedance.trae.kmp.ui.menu.TraeNativeMenuSection
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch
import com.bytedance.trae.kmp.ui.R as UiR
import com.bytedance.trae.kmp.home.automation.data.AutomationCustomModel
import com.bytedance.trae.kmp.home.automation.data.AutomationTask
import com.bytedance.trae.kmp.home.tasks.TaskCustomModel
import com.bytedance.trae.kmp.home.tasks.TaskDefinition
import com.bytedance.trae.kmp.home.tasks.TaskDefinitionPreflightResult

class CmpAutomationDetailFragment : TraeComposePageFragment() {
    /**
     * Owner key for the activity's FPS scene controller. activate in onResume and deactivate in
     * onPause must pass the same string, so it is built once from this fragment's hashCode and
     * stays fixed for the fragment's lifetime.
     */
    private val fpsOwner = "automation_detail_${this.hashCode()}"

    override val titleResId: Int = R.string.solo_task_automation

    /**
     * Popup currently shown, if any. It is kept so a new tap can dismiss the old popup before
     * building another, and so onDestroyView can dismiss it.
     */
    private var moreMenu: TraeNativeMenuPopup? = null
    /**
     * Set when a load failure arrives while host UI actions are not allowed. onResume checks it
     * again, so the toast and close still happen once the fragment is able to act.
     */
    private var pendingLoadFailure = false

    override fun onResume() {
        super.onResume()
        automationActivity().fpsSceneController.activate(
            owner = fpsOwner,
            scene = "automation_detail",
        )
        // Replays a deferred failure, and also handles a Failed state the view model already holds
        // when the page resumes.
        if (pendingLoadFailure ||
            detailViewModel.state.value == AutomationDetailScreenState.Failed
        ) {
            showLoadFailureAndFinish()
        }
    }

    override fun onPause() {
        ((activity as? AutomationActivity))?.fpsSceneController?.deactivate(fpsOwner)
        super.onPause()
    }

    /**
     * Created on first access through DetailFactory, which reads the fragment arguments. The model
     * is scoped to this fragment, so the factory runs once per fragment ViewModelStore.
     */
    private val detailViewModel: AutomationDetailViewModel by viewModels<AutomationDetailViewModel> {
        DetailFactory()
    }
    /**
     * Bridge between the Compose route and native code. The fragment registers handlers for the
     * edit form, model-name resolution and history conversations, and forwards title-bar and menu
     * taps into it. unbind runs in onDestroyView.
     */
    private val hostController = AutomationHostController()
    /**
     * Resolved lazily from the activity's ViewModelProvider, so it is the activity-scoped instance
     * shared with other fragments in the same activity.
     */
    private val taskViewModel: TaskViewModel by lazy {
        ViewModelProvider(requireActivity())[TaskViewModel::class.java]
    }

    @Composable
    override fun RenderContent() {
        // List entries render the detail directly. Otherwise the task_source argument, which
        // defaults to cloud, picks the local or cloud root. All three branches render the same
        // detail view model.
        when {
            isListEntry() -> RenderDetail(detailViewModel)
            taskSource() == "local" -> RenderLocalRoot()
            else -> RenderCloudRoot()
        }
    }

    @Composable
    private fun RenderCloudRoot() {
        RenderDetail(detailViewModel)
    }

    @Composable
    private fun RenderLocalRoot() {
        RenderDetail(detailViewModel)
    }

    @Composable
    private fun RenderDetail(model: AutomationDetailViewModel) {
        // Collected with lifecycle awareness. Each new state drives both the route and the
        // LaunchedEffect below.
        val detailState by model.state.collectAsStateWithLifecycle()
        AutomationDetailRoute(
            viewModel = model,
            state = detailState,
            hostController = hostController,
            onAutomationDeleted = automationActivity()::handleAutomationDeleted,
            pageSource = if (isListEntry()) {
                AutomationDetailPageSource.AutomationList
            } else {
                AutomationDetailPageSource.Conversation
            },
        )
        // Keyed on the state, so the effect restarts on each change. NotFound reports the task id
        // to the activity as deleted. Failed shows the toast and closes the page, or defers that
        // through pendingLoadFailure when host UI actions are not allowed.
        LaunchedEffect(detailState) {
            if (detailState == AutomationDetailScreenState.NotFound) {
                automationActivity().handleAutomationDeleted(taskId())
            } else if (detailState == AutomationDetailScreenState.Failed) {
                showLoadFailureAndFinish()
            }
        }
    }

    override fun onComposeViewCreated(view: View, savedInstanceState: Bundle?) {
        val titleBar = view.findViewById<TraeTitleBar>(UiR.id.trae_cmp_title_bar)
        titleBar.setTitle("")
        // Model resolution and history-conversation handlers are registered for every source, so
        // they are set before the local early return.
        configureHost()
        // Local tasks get no native right actions and no edit-form handler, in line with the
        // LocalReadOnly access policy the factory gives local models.
        if (taskSource() == "local") {
            titleBar.setRightActionsVisible(false)
            return
        }
        configureActions(titleBar)
        // The handler does nothing when the fragment cannot perform host UI actions. Otherwise it
        // shows the edit sheet for the given task id under a fixed tag.
        hostController.setOpenEditFormHandler { taskId ->
            if (!canPerformHostUiAction()) return@setOpenEditFormHandler
            CmpAutomationTemplateSheet.newEditFormInstance(taskId).showSafely(
                parentFragmentManager,
                "CmpAutomationTemplateSheet",
            )
        }
    }

    private fun configureHost() {
        // Each request launches on the view lifecycle scope, so the coroutine is cancelled with
        // the view. completion receives whatever resolveRemoteAutomationModelDisplayName returns
        // for the mode and model name.
        hostController.setResolveAutomationModelHandler { mode, modelName, completion ->
            viewLifecycleOwner.lifecycleScope.launch {
                completion(
                    resolveRemoteAutomationModelDisplayName(
                        mode,
                        modelName,
                    ),
                )
            }
        }
        // Converts the shared conversation to the Android model and uses the remote CLI type when
        // it has no display environment. The activity then opens an execution intent carrying this
        // fragment's task source and CLI id. The intent also holds a navigation target built from
        // the currently loaded task, or null when no task has loaded yet. The sixth callback
        // argument is ignored.
        hostController.setOpenHistoryConversationHandler { taskId, taskName, executionId, chatSessionId, executionTime, _, shared ->
            val conversation = shared.toAndroidConversation().apply {
                environment = displayEnvironment ?: CliType.REMOTE.value
            }
            automationActivity().openExecutionConversation(
                ConversationActivity.Companion.executionIntent(
                    requireContext(),
                    conversation,
                    taskId,
                    chatSessionId,
                    executionId,
                    taskSource(),
                    cliId(),
                    taskName,
                    executionTime,
                    "edit",
                    detailViewModel.currentTask()?.let {
                        it.navigationTarget(
                            taskSource(),
                            cliId(),
                        )
                    },
                ),
            )
        }
    }

    private fun configureActions(titleBar: TraeTitleBar) {
        // Two right-action slots are declared. Slot 0 then gets the edit drawable and opens the
        // edit form, while slot 1 keeps the more icon and opens the overflow menu. The indices
        // used below must match this list order.
        titleBar.rightActions = listOf(
            TraeTitleBar.Action.MORE,
            TraeTitleBar.Action.MORE,
        )
        titleBar.setRightActionResource(0, UiR.drawable.trae_cmp_native_automation_edit)
        titleBar.setRightActionContentDescription(0, "cmp_automation_detail_edit")
        titleBar.setOnRightActionClickListener(0) {
            hostController.openEditForm(taskId())
        }
        titleBar.setRightActionContentDescription(1, "cmp_automation_detail_more")
        titleBar.setOnRightActionClickListener(1) {
            showDetailMoreMenu(titleBar)
        }
    }

    private fun showDetailMoreMenu(titleBar: TraeTitleBar) {
        // Dismisses any menu still showing, so at most one popup belongs to this fragment. If slot
        // 1 has no visual anchor, the method returns without creating a menu.
        moreMenu?.dismiss()
        val anchor = titleBar.getRightActionVisualAnchor(1) ?: return
        // One section with run and delete items, both wired straight to host-controller methods.
        // Delete is marked destructive. The popup is 190dp wide with 48dp rows.
        moreMenu = TraeNativeMenuPopup(
            anchor = anchor,
            menu = TraeNativeMenu(
                sections = listOf(
                    TraeNativeMenuSection(
                        listOf(
                            TraeNativeMenuItem(
                                id = "automation_detail_run_item",
                                title = TraeUiText.Literal(
                                    getString(R.string.cmp_automation_run_now),
                                ),
                                icon = TraeNativeMenuIcon(
                                    drawable = Res.drawable.trae_cmp_native_automation_run,
                                    iosAssetName = "trae_cmp_native_automation_run",
                                ),
                                onClick = hostController::runFromDetail,
                            ),
                            TraeNativeMenuItem(
                                id = "automation_detail_delete_item",
                                title = TraeUiText.Literal(
                                    getString(R.string.cmp_automation_delete),
                                ),
                                icon = TraeNativeMenuIcon(
                                    drawable = Res.drawable.trae_cmp_native_automation_delete,
                                    iosAssetName = "trae_cmp_native_automation_delete",
                                ),
                                destructive = true,
                                onClick = hostController::deleteFromDetailMenu,
                            ),
                        ),
                    ),
                ),
            ),
            menuWidth = 190.dp,
            itemHeight = 48.dp,
        )
        moreMenu?.showOverlappingTopEnd(10.dp)
    }

    private fun showLoadFailureAndFinish() {
        // When host UI actions are not allowed, the failure is recorded and onResume retries
        // later. The flag is cleared only on the path that actually shows the toast.
        if (!canPerformHostUiAction()) {
            pendingLoadFailure = true
            return
        }
        pendingLoadFailure = false
        KmpHostActions.showToast(
            getString(R.string.cmp_automation_load_failed),
        )
        // A list entry closes only the detail pane through the activity. An activity-root detail
        // finishes the whole activity.
        if (isListEntry()) {
            automationActivity().closeListDetail()
        } else {
            automationActivity().finish()
        }
    }

    /**
     * Exposes the fragment-scoped view model to other code in the same module.
     */
    internal fun detailViewModel(): AutomationDetailViewModel = detailViewModel

    /**
     * Finds the most recently added CmpAutomationFragment in the same fragment manager. It returns
     * null when no list fragment sits beside this detail, and the factory then falls through to
     * standalone creation.
     */
    private fun listRoot(): CmpAutomationFragment? {
        return parentFragmentManager.fragments
            .filterIsInstance<CmpAutomationFragment>()
            .lastOrNull()
    }

    private fun automationActivity(): AutomationActivity {
        // Throws ClassCastException if the host is not an AutomationActivity. The callers that use
        // it depend on that host type.
        return requireActivity() as AutomationActivity
    }

    override fun onDestroyView() {
        // Dismisses the popup and unbinds the host controller before the view is torn down, so
        // handlers registered in onComposeViewCreated stop receiving calls for a view that is
        // gone.
        moreMenu?.dismiss()
        moreMenu = null
        hostController.unbind()
        super.onDestroyView()
    }

    /**
     * Inner class, so it can read the fragment's arguments and fragment manager when the model is
     * created. The order of checks decides the model: the list's shared model, then a failed model
     * for a local task with no CLI id, then local, then cloud.
     */
    private inner class DetailFactory : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val client: KmpHttpClient = AndroidKmpHttpClientFactory.get()
            // The same repository object serves below as task repository, conversation-open
            // preparer and deletion sink.
            val repository = AndroidAccountKmpRuntime.requireTaskDomainRepository()

            if (isListEntry()) {
                // For list entries, the detail model comes from the list's shared view model. If
                // no list fragment or shared model is found, creation continues as a standalone
                // detail.
                val sharedViewModel = listRoot()?.sharedViewModel()
                if (sharedViewModel != null) {
                    return sharedViewModel.createDetailViewModel(
                        taskId(),
                        client,
                        repository,
                        repository,
                        currentChatSessionId(),
                        repository::markAutomationDeleted,
                    ) as T
                }
            }

            val cliId = cliId()
            // A local task needs a CLI id to build its cache keys. Without one, the page gets a
            // model whose refresher always reports Failed.
            if (taskSource() == "local" && cliId.isNullOrBlank()) {
                return failedDetailViewModel(
                    client = client,
                    repository = repository,
                ) as T
            }

            // Local function shared by the local and cloud models. It captures cliId and uses a
            // local history source keyed by the CLI id when the task is local, otherwise the
            // remote source.
            fun historyRepositoryFactory(
                scope: kotlinx.coroutines.CoroutineScope,
            ): AutomationHistoryRepository {
                return DefaultAutomationHistoryRepository(
                    source = if (taskSource() == "local") {
                        AutomationHistorySource.Local(cliId.orEmpty())
                    } else {
                        AutomationHistorySource.Remote
                    },
                    taskId = taskId(),
                    httpClient = client,
                    ownerScope = scope,
                )
            }

            if (taskSource() == "local") {
                // Cached detail definition first, then the local list entry, then the navigation target.
                val fallbackDefinition = taskTarget()
                    ?.takeIf { !it.cliId.isNullOrBlank() }
                    ?.localDefinition()
                // Keys are local-task:<cliId>:<taskId> for detail definitions and <cliId>:<taskId>
                // for list definitions. For example, cliId c1 and taskId t9 give local-task:c1:t9
                // and c1:t9. When none of the three sources has a definition, a failed model is
                // returned.
                val definition = repository.state.value.detailDefinitions["local-task:$cliId:${taskId()}"]
                    ?: repository.state.value.localDefinitions["$cliId:${taskId()}"]
                    ?: fallbackDefinition
                    ?: return failedDetailViewModel(
                        client = client,
                        repository = repository,
                    ) as T
                // A definition that cannot be converted to an AutomationTask also yields the
                // failed model.
                val task = definition.automationTask()
                    ?: return failedDetailViewModel(
                        client = client,
                        repository = repository,
                    ) as T
                // taskFlow repeats the same lookup on every repository state emission, falling
                // back to the definition captured here, and mapNotNull drops emissions that do not
                // convert. The refresher runs a local preflight and maps the result with
                // automationTaskLoadResult.
                return AutomationDetailViewModel(
                    taskId = taskId(),
                    initialTask = task,
                    providedTaskRepository = null,
                    taskFlow = repository.state
                        .mapNotNull { state ->
                            (
                                state.detailDefinitions["local-task:$cliId:${taskId()}"]
                                    ?: state.localDefinitions["$cliId:${taskId()}"]
                                    ?: definition
                            ).automationTask()
                        },
                    definitionRefresher = {
                        repository.preflightDefinition(
                            source = TaskDefinitionSource.Local,
                            taskId = taskId(),
                            cliId = cliId.orEmpty(),
                        ).automationTaskLoadResult()
                    },
                    historyRepositoryFactory = ::historyRepositoryFactory,
                    conversationOpenPreparer = repository,
                    currentChatSessionId = currentChatSessionId(),
                    currentConversationId = currentConversationId(),
                    taskSource = AutomationTaskSource.Local,
                    accessPolicy = AutomationDetailAccessPolicy.LocalReadOnly,
                    initialDefinitionFreshness = if (taskTarget()?.freshForNavigation == true) {
                        // Counts as fresh only when the navigation target says so. A missing
                        // target is treated as cached.
                        AutomationDetailDefinitionFreshness.FreshForNavigation
                    } else {
                        AutomationDetailDefinitionFreshness.Cached
                    },
                ) as T
            }

            // Cloud path. The initial task comes from the cached remote-task:<taskId> detail
            // definition, otherwise from a complete navigation target, otherwise null. Deletions
            // found during refresh are reported to the repository through onDefinitionDeleted.
            return AutomationDetailViewModel(
                taskId = taskId(),
                initialTask = repository.state.value.detailDefinitions["remote-task:${taskId()}"]
                    ?.automationTask()
                    ?: taskTarget()?.cloudAutomationTask(),
                httpClient = client,
                historyRepositoryFactory = ::historyRepositoryFactory,
                conversationOpenPreparer = repository,
                currentChatSessionId = currentChatSessionId(),
                currentConversationId = currentConversationId(),
                definitionRefresher = {
                    repository.preflightDefinition(
                        source = TaskDefinitionSource.Cloud,
                        taskId = taskId(),
                    ).automationTaskLoadResult()
                },
                initialDefinitionFreshness = if (taskTarget()?.freshForNavigation == true) {
                    AutomationDetailDefinitionFreshness.FreshForNavigation
                } else {
                    AutomationDetailDefinitionFreshness.Cached
                },
                onDefinitionDeleted = repository::markAutomationDeleted,
            ) as T
        }

        /**
         * Used whenever the arguments cannot produce a task. It has no initial task and a history
         * repository with the default source, and its refresher always returns Failed.
         */
        private fun failedDetailViewModel(
            client: KmpHttpClient,
            repository: TaskDomainRepository,
        ): AutomationDetailViewModel {
            return AutomationDetailViewModel(
                taskId = taskId(),
                initialTask = null,
                httpClient = client,
                historyRepositoryFactory = { scope ->
                    DefaultAutomationHistoryRepository(
                        taskId = taskId(),
                        httpClient = client,
                        ownerScope = scope,
                    )
                },
                conversationOpenPreparer = repository,
                definitionRefresher = {
                    AutomationTaskLoadResult.Failed
                },
            )
        }
    }

    /**
     * A missing list_entry reads as false, as it does for activity-root instances.
     */
    private fun isListEntry(): Boolean = requireArguments().getBoolean(ARG_LIST_ENTRY)

    /**
     * A missing task id becomes an empty string rather than null.
     */
    internal fun taskId(): String = requireArguments().getString(ARG_TASK_ID).orEmpty()

    private fun currentConversationId(): String? = requireArguments().getString(ARG_CURRENT_CONVERSATION_ID)

    private fun currentChatSessionId(): String? = requireArguments().getString(ARG_CURRENT_CHAT_SESSION_ID)

    /**
     * An absent task source defaults to cloud. Only the exact string local selects the local
     * paths.
     */
    private fun taskSource(): String = requireArguments().getString(ARG_TASK_SOURCE) ?: "cloud"

    private fun cliId(): String? = requireArguments().getString(ARG_CLI_ID)

    /**
     * The safe cast gives null when no target was stored or the stored value has another type.
     */
    private fun taskTarget(): AutomationTaskDetailNavigation.Target? =
        requireArguments().getSerializable(ARG_TASK_TARGET) as? AutomationTaskDetailNavigation.Target

    companion object {
        private const val ARG_TASK_ID = "task_id"
        private const val ARG_CURRENT_CONVERSATION_ID = "current_conversation_id"
        private const val ARG_CURRENT_CHAT_SESSION_ID = "current_chat_session_id"
        private const val ARG_TASK_SOURCE = "task_source"
        private const val ARG_CLI_ID = "cli_id"
        private const val ARG_TASK_TARGET = "task_target"
        private const val ARG_LIST_ENTRY = "list_entry"

        /**
         * Stores only the task id, chat session id and list flag. Task source, CLI id and target
         * stay absent, so if the shared list model is not found, the factory treats the task as
         * cloud.
         */
        fun newListInstance(
            taskId: String,
            currentChatSessionId: String? = null,
        ): CmpAutomationDetailFragment {
            return CmpAutomationDetailFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TASK_ID, taskId)
                    putString(ARG_CURRENT_CHAT_SESSION_ID, currentChatSessionId)
                    putBoolean(ARG_LIST_ENTRY, true)
                }
            }
        }

        /**
         * Stores every argument. A null taskSource reads back as cloud, and a null target leaves
         * the factory with only the repository caches.
         */
        fun newActivityRootInstance(
            taskId: String,
            currentConversationId: String?,
            currentChatSessionId: String?,
            taskSource: String?,
            cliId: String?,
            target: AutomationTaskDetailNavigation.Target? = null,
        ): CmpAutomationDetailFragment {
            return CmpAutomationDetailFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TASK_ID, taskId)
                    putString(ARG_CURRENT_CONVERSATION_ID, currentConversationId)
                    putString(ARG_CURRENT_CHAT_SESSION_ID, currentChatSessionId)
                    putString(ARG_TASK_SOURCE, taskSource)
                    putString(ARG_CLI_ID, cliId)
                    putSerializable(ARG_TASK_TARGET, target)
                }
            }
        }
    }

    override fun onBackAction() {
        // A list entry uses the base back handling. An activity-root detail finishes the activity.
        if (isListEntry()) {
            super.onBackAction()
        } else {
            requireActivity().finish()
        }
    }
}

/**
 * Copies the target's fields into a TaskDefinition with the given source and a fixed cron trigger
 * type, converting the custom model field by field.
 */
private fun AutomationTaskDetailNavigation.Target.taskDefinition(
    definitionSource: TaskDefinitionSource,
): TaskDefinition = TaskDefinition(
    source = definitionSource,
    taskId = taskId,
    cliId = cliId,
    title = title,
    triggerType = "cron",
    mode = mode,
    0,
    promptTemplate = promptTemplate,
    cron = cron,
    timezone = timezone,
    modelName = modelName,
    customModel = customModel?.toTaskCustomModel(),
    repoUrl = repoUrl,
    ref = ref,
    enabled = enabled,
    createdAt = createdAt,
    updatedAt = updatedAt,
)

// A local definition only exists for targets bound to a non-blank CLI id.
internal fun AutomationTaskDetailNavigation.Target.localDefinition(): TaskDefinition? {
    cliId?.takeIf { it.isNotBlank() } ?: return null
    return taskDefinition(TaskDefinitionSource.Local)
}

internal fun AutomationTaskDetailNavigation.Target.cloudAutomationTask(): AutomationTask? {
    // Incomplete targets give null, so the cloud model starts with no initial task unless the
    // repository cache has one.
    if (!isComplete) return null
    return taskDefinition(TaskDefinitionSource.Cloud).automationTask()
}

/**
 * A found definition that cannot be converted counts as Failed. Deleted maps to NotFound, which
 * the detail turns into a deletion report to the activity.
 */
internal fun TaskDefinitionPreflightResult.automationTaskLoadResult(): AutomationTaskLoadResult =
    when (this) {
        is TaskDefinitionPreflightResult.Found -> definition.automationTask()
            ?.let(AutomationTaskLoadResult::Content)
            ?: AutomationTaskLoadResult.Failed
        TaskDefinitionPreflightResult.Deleted -> AutomationTaskLoadResult.NotFound
        TaskDefinitionPreflightResult.Failed -> AutomationTaskLoadResult.Failed
    }

/**
 * Builds a target from a loaded task with the mode enum name in lowercase. isComplete is set, so
 * cloudAutomationTask accepts the target. freshForNavigation is not passed here.
 */
fun AutomationTask.navigationTarget(
    source: String = "cloud",
    cliId: String? = this.cliId,
): AutomationTaskDetailNavigation.Target =
    AutomationTaskDetailNavigation.Target(
        taskId = id,
        source = source,
        cliId = cliId,
        title = name,
        promptTemplate = promptTemplate,
        mode = mode.name.lowercase(),
        cron = cron,
        timezone = timezone,
        repoUrl = repoUrl,
        ref = ref,
        modelName = modelName,
        customModel = customModel?.toNavigationCustomModel(),
        enabled = enabled,
        createdAt = createdAt,
        updatedAt = updatedAt,
        isComplete = true,
    )

/**
 * Maps the definition source to the local or cloud string that taskSource() compares against.
 * Callers can set freshForNavigation so the detail starts in the FreshForNavigation state.
 */
fun TaskDefinition.navigationTarget(
    freshForNavigation: Boolean = false,
): AutomationTaskDetailNavigation.Target =
    AutomationTaskDetailNavigation.Target(
        taskId = taskId,
        source = if (source == TaskDefinitionSource.Local) "local" else "cloud",
        cliId = cliId,
        title = title,
        promptTemplate = promptTemplate,
        mode = mode,
        cron = cron,
        timezone = timezone,
        repoUrl = repoUrl,
        ref = ref,
        modelName = modelName,
        customModel = customModel?.toNavigationCustomModel(),
        enabled = enabled,
        createdAt = createdAt,
        updatedAt = updatedAt,
        isComplete = true,
        freshForNavigation = freshForNavigation,
    )

/**
 * Field-by-field copy from the navigation custom model into the task-domain model. It is used when
 * a target is turned back into a TaskDefinition.
 */
private fun AutomationTaskDetailNavigation.CustomModel.toTaskCustomModel(): TaskCustomModel =
    TaskCustomModel(
        provider = provider,
        isPreset = isPreset,
        configName = configName,
        configSource = configSource,
        modelName = modelName,
        displayModelName = displayModelName,
        useRemoteService = useRemoteService,
        multimodal = multimodal,
        promptMaxTokens = promptMaxTokens,
        toolcallHistoryMaxTokens = toolcallHistoryMaxTokens,
    )

/**
 * Field-by-field copy from the automation custom model into the navigation form. It is used when a
 * loaded AutomationTask becomes a navigation target.
 */
private fun AutomationCustomModel.toNavigationCustomModel():
    AutomationTaskDetailNavigation.CustomModel =
    AutomationTaskDetailNavigation.CustomModel(
        provider = provider,
        isPreset = isPreset,
        configName = configName,
        configSource = configSource,
        modelName = modelName,
        displayModelName = displayModelName,
        useRemoteService = useRemoteService,
        multimodal = multimodal,
        promptMaxTokens = promptMaxTokens,
        toolcallHistoryMaxTokens = toolcallHistoryMaxTokens,
    )

/**
 * Field-by-field copy from the task-domain custom model into the navigation form. It is used when
 * a TaskDefinition becomes a navigation target.
 */
private fun TaskCustomModel.toNavigationCustomModel():
    AutomationTaskDetailNavigation.CustomModel =
    AutomationTaskDetailNavigation.CustomModel(
        provider = provider,
        isPreset = isPreset,
        configName = configName,
        configSource = configSource,
        modelName = modelName,
        displayModelName = displayModelName,
        useRemoteService = useRemoteService,
        multimodal = multimodal,
        promptMaxTokens = promptMaxTokens,
        toolcallHistoryMaxTokens = toolcallHistoryMaxTokens,
    )
