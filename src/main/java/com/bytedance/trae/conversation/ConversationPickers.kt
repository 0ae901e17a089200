/*
 * Attaches the rows above the input to ConversationActivity and keeps them in step with its view
 * model. setUpPickers wires each row, watches the repository and branch chosen in the shared
 * GitSelectionViewModel, collects the task environment controller's state while the activity is
 * started, and starts the environment for a new conversation once. A device choice from the
 * location picker goes to the controller as a manual selection. applyTaskEnvironmentDevice stores
 * a device for its mode and updates the row and the repository and branch visibility only for the
 * current mode. Skill and plugin choices become InputContextSelection chips placed into the input
 * fragment.
 */
package com.bytedance.trae.conversation

import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bytedance.trae.common.widget.CustomToast
import com.bytedance.trae.conversation.databinding.TraeDeviceTipsPopWindowBinding
import com.bytedance.trae.conversation.devices.SelectedDeviceItem
import com.bytedance.trae.conversation.devices.TaskLocationBottomSheet
import com.bytedance.trae.conversation.devices.flow.DeviceFlowCallbacks
import com.bytedance.trae.conversation.devices.flow.DeviceFlowRequest
import com.bytedance.trae.conversation.devices.flow.DeviceFlowRoute
import com.bytedance.trae.conversation.devices.switchtip.DeviceSwitchTipMode
import com.bytedance.trae.conversation.devices.switchtip.DeviceSwitchTipPolicy
import com.bytedance.trae.conversation.devices.switchtip.DeviceSwitchTipState
import com.bytedance.trae.conversation.devices.switchtip.DeviceSwitchTipStore
import com.bytedance.trae.conversation.environment.CodeCloudSourcePreference
import com.bytedance.trae.conversation.environment.TaskEnvironmentControllerState
import com.bytedance.trae.conversation.environment.initializeNewConversationEnvironment
import com.bytedance.trae.conversation.git.BranchSelectBottomSheet
import com.bytedance.trae.conversation.inputcontext.ContextSource
import com.bytedance.trae.conversation.inputcontext.InputContextSelection
import com.bytedance.trae.conversation.inputcontext.InputContextSelectionKind
import com.bytedance.trae.conversation.git.GitRepoSelectBottomSheet
import com.bytedance.trae.conversation.git.GitSelectionViewModel
import com.bytedance.trae.conversation.network.IGetProjectApi
import com.bytedance.trae.conversation.network.RemoteModelItem
import com.bytedance.trae.conversation.plugin.PluginsBottomSheet
import com.bytedance.trae.conversation.skill.SkillsBottomSheet
import com.bytedance.trae.conversation.widget.ChatMode
import com.bytedance.trae.conversation.widget.ModelSelectBottomSheet
import com.bytedance.trae.im.service.CliType
import com.bytedance.trae.login.api.ILoginService
import com.bytedance.trae.multilanguage.R as MultilanguageR
import com.bytedance.trae.network.response.HttpDataResult
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import kotlinx.coroutines.launch

/**
 * The pickers above the input: where a new conversation's task runs (restored from what was last
 * chosen), its cloud repository and branch, the model, and the skills and plugins put into the
 * message.
 */
internal fun ConversationActivity.setUpPickers() {
    val mode = resolveCurrentChatMode()
    // Stored before anything is rendered, because renderCodeSourcePickers and the device handling
    // read the mode from the view model.
    viewModel._currentMode.value = mode
    findViewById<View>(R.id.tv_picker_location).apply {
        // Only a new conversation can choose where its task runs.
        isVisible = isNewConversation
        setOnClickListener { openTaskLocationPicker() }
    }
    findViewById<View>(R.id.tv_picker_repo).setOnClickListener { openRepositoryPicker() }
    findViewById<View>(R.id.tv_picker_branch).setOnClickListener { openBranchPicker() }
    findViewById<View>(R.id.tv_picker_model).setOnClickListener { openModelPicker() }
    findViewById<View>(R.id.tv_picker_skills).setOnClickListener { openSkillsPickerForInput() }
    findViewById<View>(R.id.tv_picker_plugins).setOnClickListener { openPluginsPicker() }
    // Without a selected model the layout's own text stays; afterwards only the model picker
    // changes this label.
    viewModel.selectedModel.value?.let { findViewById<TextView>(R.id.tv_picker_model).text = it.displayName }
    val git = getGitSelectionViewModel()
    git.selectedRepo.observe(this) { repo ->
        findViewById<TextView>(R.id.tv_picker_repo).text = repo?.title ?: getString(MultilanguageR.string.trae_git_repo_select_title)
    }
    git.selectedBranch.observe(this) { branch ->
        findViewById<TextView>(R.id.tv_picker_branch).text = branch?.name ?: getString(MultilanguageR.string.trae_git_please_select_branch)
        // A branch with no repository is shown but never remembered.
        val repo = git.selectedRepo.value ?: return@observe
        val current = viewModel.taskEnvironmentController.currentCodeSource()
        // Only a choice that differs from the restored source counts as the user's own.
        if (branch != null && (current?.repoUrl != repo.repoUrl || current.branch != branch.name)) {
            viewModel.taskEnvironmentController.rememberManualCodeSource(
                CodeCloudSourcePreference(repoId = repo.id, repoUrl = repo.repoUrl, repoName = repo.title, branch = branch.name),
            )
        }
    }
    // Renders with the device already known, before the controller's first state arrives.
    renderCodeSourcePickers(viewModel.selectedDevice.value)
    lifecycleScope.launch {
        // Collection stops when the activity leaves STARTED and starts again on return.
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            viewModel.taskEnvironmentController.state.collect { applyTaskEnvironmentState(it) }
        }
    }
    // The Idle check keeps a recreated activity, whose view model has already moved its controller
    // past Idle, from starting the environment a second time. The mode's stored device may be
    // null.
    if (isNewConversation && viewModel.taskEnvironmentController.state.value == TaskEnvironmentControllerState.Idle) {
        viewModel.taskEnvironmentController.initializeNewConversationEnvironment(mode, selectedDeviceByMode[mode])
    }
}

internal fun ConversationActivity.getGitSelectionViewModel(): GitSelectionViewModel =
    ViewModelProvider(this)[GitSelectionViewModel::class.java]

/** The device the current mode's tasks run on, as the picker row and the next send see it. */
internal fun ConversationActivity.applyTaskEnvironmentDevice(mode: ChatMode, device: SelectedDeviceItem) {
    // Stored even when mode is not the one shown; setUpPickers passes the stored device for the
    // current mode to the environment setup.
    selectedDeviceByMode[mode] = device
    if (mode != viewModel.currentMode.value) return
    viewModel._selectedDevice.value = device
    // For example, a cloud device shows the cloud label, a device "Laptop" with project "app"
    // shows "Laptop · app", and a device with no name shows its id.
    findViewById<TextView>(R.id.tv_picker_location).text = when {
        device.type == CliType.REMOTE -> getString(MultilanguageR.string.trae_input_cloud)
        !device.projectName.isNullOrBlank() -> "${device.name ?: device.id} · ${device.projectName}"
        else -> device.name ?: device.id
    }
    renderCodeSourcePickers(device)
}

/** A repository and branch are chosen only for cloud tasks of a new code-mode conversation. */
private fun ConversationActivity.renderCodeSourcePickers(device: SelectedDeviceItem?) {
    // Shown with no device yet or with a remote one. An existing conversation, work mode or a
    // local device hides both rows.
    val shown = isNewConversation && viewModel.currentMode.value == ChatMode.CODE && (device == null || device.type == CliType.REMOTE)
    findViewById<View>(R.id.tv_picker_repo).isVisible = shown
    findViewById<View>(R.id.tv_picker_branch).isVisible = shown
}

private fun ConversationActivity.openTaskLocationPicker() {
    val request = DeviceFlowRequest(
        initialRoute = DeviceFlowRoute.DeviceSelect,
        callbacks = DeviceFlowCallbacks(onDeviceSelected = { device ->
            viewModel.taskEnvironmentController.rememberManualSelection(viewModel.currentMode.value, device)
        }),
    )
    // The current device's id is passed so the sheet can mark it.
    TaskLocationBottomSheet.newInstance(request, viewModel.selectedDevice.value?.id).show(supportFragmentManager, "TaskLocationBottomSheet")
}

/**
 * Points an account with no computer at connecting one (once per screen, until dismissed for the
 * mode): with no computer registered no conversation can have run on one.
 */
internal fun ConversationActivity.maybeShowDeviceSwitchTip() {
    val anchor = findViewById<View>(R.id.tv_picker_location)
    // The anchor's tag marks that the tip has been shown and is never cleared, so it appears at
    // most once per view. A detached anchor has no window for a popup.
    if (anchor.tag != null || !anchor.isAttachedToWindow) return
    val tipMode = if (viewModel.currentMode.value == ChatMode.CODE) DeviceSwitchTipMode.CODE else DeviceSwitchTipMode.WORK
    val userId = ServiceManager.get().getService(ILoginService::class.java)?.accountInfo?.userId.orEmpty()
    val types = CliListRepository.getInstance().getCachedCliTypes(userId).values
    val hasWork = CliType.LOCAL.value in types
    val hasIde = CliType.IDE.value in types
    // hasWork counts LOCAL devices and hasIde counts IDE devices in the cached list. The last two
    // values are false only when there are neither, and null otherwise.
    val state = DeviceSwitchTipState(hasWork, hasIde, false.takeIf { !hasWork && !hasIde }, false.takeIf { !hasWork && !hasIde })
    // The policy's choice is used only as a yes or no; null means no tip.
    DeviceSwitchTipPolicy.choose(tipMode, state, DeviceSwitchTipStore.dismissedModes()) ?: return
    val binding = TraeDeviceTipsPopWindowBinding.inflate(layoutInflater)
    val popup = PopupWindow(binding.root, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
    anchor.tag = popup
    binding.ivClose.setOnClickListener {
        // Only the close button saves the dismissal for the mode. Tapping the tip itself just
        // hides it and opens the location picker.
        DeviceSwitchTipStore.dismiss(tipMode)
        popup.dismiss()
    }
    binding.root.setOnClickListener {
        popup.dismiss()
        openTaskLocationPicker()
    }
    popup.showAsDropDown(anchor)
}

private fun ConversationActivity.openRepositoryPicker() {
    val git = getGitSelectionViewModel()
    GitRepoSelectBottomSheet.newInstance(git.selectedRepo.value).apply {
        // The choice goes through the git view model, whose observer in setUpPickers updates the
        // label.
        setOnRepoSelected { git.selectRepo(it) }
        setOnAuthFailed { CustomToast.showShort(this@openRepositoryPicker, MultilanguageR.string.trae_github_connect_message) }
    }.show(supportFragmentManager, "GitRepoSelectBottomSheet")
}

private fun ConversationActivity.openBranchPicker() {
    val git = getGitSelectionViewModel()
    // The branch picker does not open until a repository is chosen.
    if (git.selectedRepo.value == null) return
    BranchSelectBottomSheet.newInstance(git.selectedBranch.value?.id).apply {
        // A null result leaves the current branch as it is.
        setOnBranchSelected { branch -> branch?.let(git::selectBranch) }
    }.show(supportFragmentManager, "BranchSelectBottomSheet")
}

private fun ConversationActivity.openModelPicker() {
    val device = viewModel.selectedDevice.value
    ModelSelectBottomSheet.newInstance(
        viewModel.selectedModel.value?.id ?: RemoteModelItem.auto().id,
        device?.type ?: CliType.REMOTE,
        viewModel.currentMode.value,
        "",
        device?.id?.takeIf { it.isNotEmpty() },
    ).apply {
        setOnModelSelected { model ->
            viewModel.selectedModel.value = model
            this@openModelPicker.findViewById<TextView>(R.id.tv_picker_model).text = model.displayName
        }
    }.show(supportFragmentManager, "ModelSelectBottomSheet")
}

/** Skills of the device the conversation runs on (its IDE project's, for an IDE), or of the chosen one. */
private fun ConversationActivity.openSkillsPicker(device: SelectedDeviceItem?) {
    // When no device is given, the conversation's selected device is used; with neither, the type
    // defaults to REMOTE and there is no directory.
    val target = device ?: viewModel.selectedDevice.value
    SkillsBottomSheet.newInstance(target?.type ?: CliType.REMOTE, target?.selectedDirectory, viewModel.conversationId.value, true).apply {
        setOnSkillSelected { skill ->
            inputFragment.insertSelection(
                InputContextSelection(
                    InputContextSelectionKind.SKILL,
                    ContextSource.SKILLS,
                    skill.skillId.ifBlank { skill.name },
                    skill.apiDisplayName?.takeIf { it.isNotBlank() } ?: skill.visibleName,
                    command = skill.name,
                ),
            )
        }
    }.show(supportFragmentManager, "SkillsBottomSheet")
}

internal fun ConversationActivity.openSkillsPickerForInput() {
    // openSkillsPicker is passed to resolveSkillsDevice; the coroutine ends with the activity's
    // lifecycle.
    lifecycleScope.launch { resolveSkillsDevice(::openSkillsPicker) }
}

internal fun ConversationActivity.openPluginsPicker() {
    PluginsBottomSheet.newInstance().apply {
        setOnPluginSelected { plugin ->
            val command = plugin.name.ifBlank { plugin.pluginId }
            inputFragment.insertSelection(
                InputContextSelection(
                    InputContextSelectionKind.PLUGIN,
                    ContextSource.PLUGINS,
                    plugin.pluginId.ifBlank { command },
                    plugin.displayName?.takeIf { it.isNotBlank() } ?: command,
                    command = command,
                    thumbnail = plugin.iconUrl,
                    tagThemeColor = plugin.tagThemeColorToken,
                ),
            )
        }
    }.show(supportFragmentManager, "PluginsBottomSheet")
}

/** An IDE conversation's skills come from its project: the device with that project's folder, or null to keep the mode's device. */
internal suspend fun ConversationViewModel.checkIdeProjectForSkills(conversationId: String): SelectedDeviceItem? {
    // A call for a conversation that is no longer shown returns null.
    if (conversationId != this.conversationId.value) return null
    // Only an IDE device has a project to look up.
    val device = selectedDevice.value?.takeIf { it.type == CliType.IDE } ?: return null
    // Without a recorded project id there is nothing to match.
    val projectId = conversation.value?.latestProjectId?.takeIf { it.isNotBlank() } ?: return null
    val result = IGetProjectApi.listProjectsRawCall(mapOf("cli_id" to device.id))
    // A failed call, or a list without the conversation's project, gives null.
    val project = (result as? HttpDataResult.Success)?.bizResp?.data?.projects?.firstOrNull { it.projectId == projectId } ?: return null
    // Keeps the device and points it at the project's folder, id and name, marked as having a
    // workspace.
    return device.copy(selectedDirectory = project.folderPath, projectId = project.projectId, projectName = project.name, hasWorkspace = true)
}
