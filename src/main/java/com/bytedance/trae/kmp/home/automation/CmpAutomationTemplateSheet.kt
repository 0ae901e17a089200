/*
 * Hosts creating and editing automations in a bottom sheet whose root child is chosen from its
 * arguments: either a template list or a form. The form builds its AutomationFormViewModel from
 * view models owned by list or detail fragments in the sheet's parent fragment manager, and
 * dismisses the sheet when none fits. Input parts come from skill, plugin, doc and contact pickers
 * plus camera, photo and file pickers. ConversationAttachmentCoordinator uploads files, and each
 * draft update is written back into the form. TitleBarSubmitUpdater and SubmissionResultCollector
 * mirror form state, and the formSubmitting flag blocks back navigation and dismissal.
 */
package com.bytedance.trae.kmp.home.automation

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bytedance.trae.common.widget.CustomConfirmDialog
import com.bytedance.trae.common.widget.CustomToast
import com.bytedance.trae.common.widget.TraeTitleBar
import com.bytedance.trae.conversation.attachment.AttachmentCandidate
import com.bytedance.trae.conversation.attachment.AttachmentDraft
import com.bytedance.trae.conversation.attachment.AttachmentMode
import com.bytedance.trae.conversation.attachment.AttachmentState
import com.bytedance.trae.conversation.attachment.ConversationAttachmentCoordinator
import com.bytedance.trae.conversation.attachment.DefaultConversationAttachmentUploadEngine
import com.bytedance.trae.conversation.git.BranchItem
import com.bytedance.trae.conversation.git.BranchSelectBottomSheet
import com.bytedance.trae.conversation.git.GitRepoItem
import com.bytedance.trae.conversation.git.GitRepoSelectBottomSheet
import com.bytedance.trae.conversation.git.GitSelectionViewModel
import com.bytedance.trae.conversation.inputcontext.AddToChatBottomSheet
import com.bytedance.trae.conversation.inputcontext.ContextRuntime
import com.bytedance.trae.conversation.inputcontext.ContextSource
import com.bytedance.trae.conversation.inputcontext.InputContextDirectAction
import com.bytedance.trae.conversation.inputcontext.InputContextPickerBottomSheet
import com.bytedance.trae.conversation.inputcontext.InputContextRootIntent
import com.bytedance.trae.conversation.inputcontext.InputContextSelectionKind
import com.bytedance.trae.conversation.mediachoose.model.MediaItem
import com.bytedance.trae.conversation.mediachoose.ui.MediaChooseActivity
import com.bytedance.trae.conversation.network.RemoteModelItem
import com.bytedance.trae.conversation.plugin.PluginsBottomSheet
import com.bytedance.trae.conversation.plugin.authorization.ConnectorOAuthScene
import com.bytedance.trae.conversation.plugin.authorization.PluginConnectorOAuthManager
import com.bytedance.trae.conversation.skill.SkillsBottomSheet
import com.bytedance.trae.conversation.widget.ChatAttachmentConfig
import com.bytedance.trae.conversation.widget.ChatMode
import com.bytedance.trae.conversation.widget.ModelSelectBottomSheet
import com.bytedance.trae.home.R
import com.bytedance.trae.home.solo.setting.GitHubOAuthActivity
import com.bytedance.trae.im.service.CliType
import com.bytedance.trae.kmp.artifacts.artifact.AndroidArtifactRepositoryProvider
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactAttachmentPreviewResolver
import com.bytedance.trae.kmp.home.automation.data.AutomationAttachmentStatus
import com.bytedance.trae.kmp.home.automation.data.AutomationCustomModel
import com.bytedance.trae.kmp.home.automation.data.AutomationInputPartKind
import com.bytedance.trae.kmp.home.automation.data.AutomationInputSelection
import com.bytedance.trae.kmp.home.automation.data.AutomationLarkContactResourceType
import com.bytedance.trae.kmp.home.automation.data.AutomationTaskMode
import com.bytedance.trae.kmp.home.automation.ui.AutomationTemplateSheetScreen
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationDetailScreenState
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationDetailViewModel
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormViewModel
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationListViewModel
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationModelSelection
import com.bytedance.trae.kmp.ui.chrome.TraeNavigationLevel
import com.bytedance.trae.kmp.ui.components.ProvideTraeAttachmentPreviewResolver
import com.bytedance.trae.kmp.ui.components.TraeActivityIndicator
import com.bytedance.trae.kmp.ui.container.TraeComposeBottomSheetFragment
import com.bytedance.trae.kmp.ui.container.TraeComposeSheetContentFragment
import com.bytedance.trae.kmp.ui.container.canCommitSafely
import com.bytedance.trae.kmp.ui.container.showSafely
import com.bytedance.trae.login.api.ILoginService
import com.google.gson.JsonObject
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import com.bytedance.trae.kmp.ui.R as KmpUiR
import com.bytedance.trae.multilanguage.R as MultilanguageR

/**
 * Child fragments live in fragmentContainerId. The root is created by createRootFragment, and
 * forms opened from the list are stacked above it under FORM_BACK_STACK.
 */
class CmpAutomationTemplateSheet : TraeComposeBottomSheetFragment() {

    /**
     * Written by TitleBarSubmitUpdater on every form state and reset in
     * FormFragment.onDestroyView. While true, onBackPressed consumes the press without popping
     * anything.
     */
    internal var formSubmitting = false

    override val fragmentContainerId: Int = R.id.automation_template_fragment_container

    /**
     * Arguments are tested in order: manual flag, then edit task id, then template id. Example: a
     * bundle with manual set to true and also a template id yields a manual form, and an empty or
     * missing bundle yields the template list.
     */
    override fun createRootFragment(): Fragment {
        return when {
            arguments?.getBoolean(ARG_MANUAL) == true -> FormFragment.newManualInstance()
            arguments?.getString(ARG_EDIT_TASK_ID) != null -> {
                FormFragment.newEditInstance(arguments?.getString(ARG_EDIT_TASK_ID).orEmpty())
            }
            arguments?.getString(ARG_TEMPLATE_ID) != null -> {
                FormFragment.newInstance(arguments?.getString(ARG_TEMPLATE_ID).orEmpty())
            }
            else -> ContentFragment()
        }
    }

    /**
     * Pushes a template form over the list with a back stack entry, so back returns to the list.
     * The call does nothing unless the sheet is at least RESUMED and canCommitSafely reports that
     * the child manager can commit.
     */
    fun openForm(templateId: String) {
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) || !childFragmentManager.canCommitSafely()) {
            return
        }
        childFragmentManager.beginTransaction()
            .replace(fragmentContainerId, FormFragment.newInstance(templateId))
            .addToBackStack(FORM_BACK_STACK)
            .commit()
    }

    /**
     * Returns true when the press is consumed. A running submission swallows every press. An empty
     * child back stack returns false so the caller handles the press. When committing is not
     * possible, the press is still consumed but nothing is popped.
     */
    override fun onBackPressed(): Boolean {
        if (formSubmitting) return true
        if (childFragmentManager.backStackEntryCount == 0) return false
        if (!childFragmentManager.canCommitSafely()) return true
        childFragmentManager.popBackStack()
        return true
    }

    /**
     * Template list shown when the sheet is created without form arguments; choosing a template
     * calls openForm.
     */
    class ContentFragment : TraeComposeSheetContentFragment() {
        /**
         * Unique per instance, so the activate in onResume and the deactivate in onPause refer to
         * this fragment's scene entry only.
         */
        private val fpsOwner = "automation_template_${hashCode()}"

        override val titleResId: Int = R.string.automation_template_sheet_title
        override val lockSheetForAllContentGestures = true

        override fun onResume() {
            super.onResume()
            (activity as? AutomationActivity)?.fpsSceneController?.activate(
                fpsOwner,
                "automation_template",
            )
        }

        override fun onPause() {
            (activity as? AutomationActivity)?.fpsSceneController?.deactivate(fpsOwner)
            super.onPause()
        }

        /**
         * Takes the shared view model of the last CmpAutomationFragment in the sheet's parent
         * fragment manager, or null if there is none. The unchecked cast requires this fragment to
         * be a child of CmpAutomationTemplateSheet.
         */
        private val listViewModel: AutomationListViewModel?
            get() {
                val template = parentFragment as CmpAutomationTemplateSheet
                return template.parentFragmentManager.fragments
                    .filterIsInstance<CmpAutomationFragment>()
                    .lastOrNull()
                    ?.sharedViewModel()
            }

        @Composable
        override fun RenderContent() {
            // Dismissal is requested from a LaunchedEffect instead of directly during composition,
            // and this branch draws nothing.
            val viewModel = listViewModel ?: run {
                // The list screen is gone, so the sheet has nothing to show.
                LaunchedEffect(Unit) {
                    (parentFragment as? CmpAutomationTemplateSheet)?.dismissSafely()
                }
                return
            }
            val state by viewModel.state.collectAsStateWithLifecycle()
            // The action handler is remembered per view model, so the same function reference is
            // passed on every recomposition.
            AutomationTemplateSheetScreen(
                state = state,
                onAction = remember(viewModel) { CmpAutomationTemplateSheetContentFragmentRenderContent3_1(viewModel)::invoke },
                onDismiss = { (parentFragment as? CmpAutomationTemplateSheet)?.dismissSafely() },
                onUseTemplate = { template -> (parentFragment as? CmpAutomationTemplateSheet)?.openForm(template.id) },
            )
        }

        override fun onCloseAction() {
            (parentFragment as? CmpAutomationTemplateSheet)?.dismissSafely()
        }
    }

    /**
     * Form page for creating or editing. Its view model is resolved once in RenderContent and
     * published through formViewModelState. Most members read it via formViewModel and return
     * without doing anything while it is still null.
     */
    class FormFragment : TraeComposeSheetContentFragment() {
        private val fpsOwner = "automation_form_${hashCode()}"

        override fun onResume() {
            super.onResume()
            (activity as? AutomationActivity)?.fpsSceneController?.activate(
                fpsOwner,
                "automation_edit",
            )
            // Replays a repository authorization failure that arrived while the form was not
            // resumed. The flag is cleared first, so the handler can set it again if the view is
            // still not resumed.
            if (pendingRepositoryAuthorizationFailure) {
                pendingRepositoryAuthorizationFailure = false
                handleRepositoryAuthorizationFailure()
            }
        }

        override fun onPause() {
            (activity as? AutomationActivity)?.fpsSceneController?.deactivate(fpsOwner)
            super.onPause()
        }

        /**
         * The edit title is used only when an edit task id is present; manual and template forms
         * both use the create title.
         */
        override val titleResId: Int
            get() = if (arguments?.getString(ARG_EDIT_TASK_ID) != null) {
                R.string.automation_edit
            } else {
                R.string.automation_create
            }

        override val navigationLevel: TraeNavigationLevel = TraeNavigationLevel.Child

        override val rightAction: TraeTitleBar.Action = TraeTitleBar.Action.CONFIRM

        override val lockSheetForAllContentGestures = true

        /**
         * Created in onCreate and torn down, together with the upload engine, in onDestroyView.
         */
        internal lateinit var attachmentCoordinator: ConversationAttachmentCoordinator
        private lateinit var attachmentEngine: DefaultConversationAttachmentUploadEngine
        /**
         * Starts null and is set once by RenderContent. The title bar collector in
         * onComposeViewCreated, FormStateCollector and the submit click all depend on its first
         * non-null value.
         */
        internal val formViewModelState = MutableStateFlow<AutomationFormViewModel?>(null)
        /**
         * Set after the first lookup, so recomposition or a recreated view of this same instance
         * does not run createFormViewModelOrNull again.
         */
        private var formRestoreCompleted = false
        /**
         * Output Uri handed to the camera. It is saved in onSaveInstanceState and restored in
         * onCreate, so the result callback can still find it if the fragment is recreated during
         * capture. It is cleared as soon as a result arrives.
         */
        private var pendingCameraUri: Uri? = null
        /**
         * Set when a repository authorization failure occurs while the form is not RESUMED, and
         * consumed in onResume.
         */
        private var pendingRepositoryAuthorizationFailure = false
        /**
         * Local picks used to preselect the pickers; choosing a new repository resets
         * selectedBranch to null.
         */
        private var selectedRepository: GitRepoItem? = null
        private var selectedBranch: BranchItem? = null
        /**
         * Scoped to the activity rather than this fragment, so its repository and branch selection
         * outlive the form.
         */
        private val gitViewModel: GitSelectionViewModel by lazy {
            ViewModelProvider(requireActivity())[GitSelectionViewModel::class.java]
        }

        /**
         * Launchers are registered during construction because the Activity Result API requires
         * registration before the fragment is created. A denied permission ends here with no
         * capture.
         */
        private val cameraPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
        ) { granted ->
            if (granted) {
                openCamera()
            }
        }

        /**
         * On success, the reserved Uri is added as a JPEG. On failure or cancel, the file behind
         * it is deleted through the content resolver, and any error is ignored.
         */
        private val takePictureLauncher = registerForActivityResult(
            ActivityResultContracts.TakePicture(),
        ) { success ->
            val uri = pendingCameraUri
            pendingCameraUri = null
            if (success && uri != null) {
                addPickedUri(uri, knownMimeType = "image/jpeg")
            } else {
                uri?.let { runCatching { requireContext().contentResolver.delete(it, null, null) } }
            }
        }

        /**
         * Each selected MediaItem passes its own name, MIME type and size, so the metadata query
         * in addPickedUri is only a fallback. A non-OK result or a missing extra adds nothing.
         */
        private val mediaChooseLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val selected = result.data
                    ?.getParcelableArrayListExtra<MediaItem>("trae_media_choose_result_selected")
                    .orEmpty()
                selected.forEach { item ->
                    addPickedUri(item.uri, item.fileName, item.mimeType, item.sizeBytes)
                }
            }
        }

        /**
         * After the OAuth activity returns OK, the repository picker reopens; the isAdded check
         * skips this if the fragment was removed in the meantime.
         */
        private val repositoryOAuthLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK && isAdded) {
                openRepositoryPicker()
            }
        }

        /**
         * A cancelled picker delivers an empty list, so nothing is added.
         */
        private val filePickerLauncher = registerForActivityResult(
            ActivityResultContracts.OpenMultipleDocuments(),
        ) { uris ->
            uris.forEach { uri -> addPickedUri(uri) }
        }

        /**
         * Shows a spinner until the view model exists. Example: when a template id is absent from
         * the loaded templates, createFormViewModelOrNull returns null, the state stays null and
         * the effect dismisses the sheet, so the spinner is never replaced.
         */
        @Composable
        override fun RenderContent() {
            val viewModel = formViewModelState.collectAsStateWithLifecycle().value
            LaunchedEffect(Unit) {
                if (formRestoreCompleted) return@LaunchedEffect
                formViewModelState.value = createFormViewModelOrNull()
                formRestoreCompleted = true
                if (formViewModelState.value == null) {
                    (parentFragment as? CmpAutomationTemplateSheet)?.dismissSafely()
                }
            }
            if (viewModel == null) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    TraeActivityIndicator()
                }
                return
            }
            val state = viewModel.state.collectAsStateWithLifecycle()
            // Rebuilt only when the coordinator instance changes; it pairs the artifact repository
            // with a lookup backed by the coordinator.
            val previewResolver = remember(attachmentCoordinator) {
                ArtifactAttachmentPreviewResolver(
                    AndroidArtifactRepositoryProvider.repository,
                    CmpAutomationTemplateSheetFormFragmentRenderContentPreviewResolver1_1(attachmentCoordinator)::invoke,
                )
            }
            ProvideTraeAttachmentPreviewResolver(previewResolver) {
                // The screen object is remembered per view model and invoked at once, so the same
                // instance is reused across recompositions until the model changes.
                remember(viewModel) { CmpAutomationTemplateSheetFormFragmentRenderContent4(viewModel, this, state) }()
            }
        }

        /**
         * Selects a factory by argument, suspending until the needed source state is ready, and
         * returns null when the target cannot be found. Manual forms need only the list view
         * model. Template forms need the template to be in the list. Edit forms prefer a detail
         * view model whose state must be Content, and otherwise fall back to the list's current
         * task. The factory goes to a ViewModelProvider scoped to this fragment, which reuses an
         * existing AutomationFormViewModel from the fragment's store and calls the factory only
         * when there is none.
         */
        private suspend fun createFormViewModelOrNull(): AutomationFormViewModel? {
            val listViewModel = listViewModel
            val factory: (() -> AutomationFormViewModel)? = when {
                // With no list view model, the manual branch has no factory and the sheet is
                // dismissed.
                arguments?.getBoolean(ARG_MANUAL) == true -> listViewModel?.let { listModel ->
                    {
                        listModel.createManualFormViewModel()
                    }
                }
                // Reached for template forms, meaning the form is not manual and has no edit task
                // id.
                arguments?.getString(ARG_EDIT_TASK_ID) == null -> {
                    val templateId = arguments?.getString(ARG_TEMPLATE_ID).orEmpty()
                    // Wait until the list state can tell whether the template exists.
                    // Waits until the template is listed or the templates have loaded without it;
                    // the latter gives no factory and the sheet is dismissed.
                    val listState = listViewModel?.state?.first(FormTemplatePresenceCheck(templateId)::invoke)
                    if (listViewModel != null && listState?.templates?.any { it.id == templateId } == true) {
                        { listViewModel.createFormViewModel(templateId) }
                    } else {
                        null
                    }
                }
                else -> {
                    // Without a detail screen, editing falls back to the list view model.
                    val detailViewModel = detailViewModel
                    if (detailViewModel == null) {
                        val taskId = arguments?.getString(ARG_EDIT_TASK_ID).orEmpty()
                        // Suspends until the task is listed or the first page has loaded. The task
                        // itself is then read through currentTask, and a null task gives no
                        // factory. With no list view model, the wait is skipped and null is
                        // returned.
                        listViewModel?.state?.first(FormTaskPresenceCheck(taskId)::invoke)
                        val task = listViewModel?.currentTask(taskId)
                        if (listViewModel == null || task == null) null else {
                            { listViewModel.createEditFormViewModel(taskId) }
                        }
                    } else {
                        // Suspends until the predicate accepts a detail state; only a Content
                        // state yields a factory, and any other accepted state returns null.
                        val detailState = detailViewModel.state.first(CmpAutomationTemplateSheetFormFragmentCreateFormViewModelOrNullCreator2)
                        if (detailState is AutomationDetailScreenState.Content) {
                            { detailViewModel.createEditFormViewModel() }
                        } else {
                            null
                        }
                    }
                }
            }
            return factory?.let { creator ->
                ViewModelProvider(
                    this,
                    CmpAutomationTemplateSheetFormFragmentCreateFormViewModelOrNull2(creator),
                )[AutomationFormViewModel::class.java]
            }
        }

        private val formViewModel: AutomationFormViewModel?
            get() = formViewModelState.value

        /**
         * Restores the pending camera Uri, then builds the upload engine on the application and a
         * coordinator that uploads on Dispatchers.IO inside lifecycleScope. bindOwner gets a fresh
         * random id on every creation, plus an AttachmentUpdateRef that forwards drafts to
         * onAttachmentUpdate.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            pendingCameraUri = savedInstanceState?.getString(STATE_PENDING_CAMERA_URI)?.let(Uri::parse)
            val application = requireActivity().application
            attachmentEngine = DefaultConversationAttachmentUploadEngine(application)
            attachmentCoordinator = ConversationAttachmentCoordinator(
                engine = attachmentEngine,
                scope = lifecycleScope,
                uploadContext = Dispatchers.IO,
            ).also { coordinator ->
                coordinator.bindOwner(UUID.randomUUID().toString(), AttachmentUpdateRef(this))
            }
        }

        override fun onComposeViewCreated(view: View, savedInstanceState: Bundle?) {
            val titleBar = view.findViewById<TraeTitleBar>(KmpUiR.id.trae_cmp_title_bar)
            // Index 0 is the confirm action; TitleBarSubmitUpdater enables and disables the same
            // index.
            titleBar.setRightActionContentDescription(0, "cmp_automation_form_submit")
            // This waits for the form model, then mirrors its state onto the title bar and the
            // parent sheet. Confirm is enabled only while the form can be submitted. The sheet
            // cannot be dismissed while submitting.
            viewLifecycleOwner.lifecycleScope.launch {
                formViewModelState.filterNotNull().first().state.collect(TitleBarSubmitUpdater(titleBar, this@FormFragment))
            }
            // Submission results are handled only while the view is RESUMED, so toasts and
            // dismissal never run from the background.
            viewLifecycleOwner.lifecycleScope.launch {
                viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    FormStateCollector(this@FormFragment)(this)
                }
            }
            // Does nothing until the form model exists; whether the action is clickable follows
            // canSubmit.
            titleBar.setOnRightActionClickListener {
                formViewModel?.submit()
            }
        }

        /**
         * Ignored while submitting. When forms sit on the child back stack, as after openForm, it
         * pops back to the list if committing is possible. A root form dismisses the whole sheet.
         */
        override fun onBackAction() {
            val parent = parentFragment as? CmpAutomationTemplateSheet ?: return
            if (formViewModel?.state?.value?.isSubmitting == true) return
            if (parent.childFragmentManager.backStackEntryCount > 0) {
                if (parent.childFragmentManager.canCommitSafely()) {
                    parent.childFragmentManager.popBackStack()
                }
            } else {
                parent.dismissSafely()
            }
        }

        /**
         * Besides releasing attachment resources, this clears the parent's submitting flag and
         * re-enables dismissal. TitleBarSubmitUpdater runs in the view scope and stops here, so it
         * can no longer clear them.
         */
        override fun onDestroyView() {
            attachmentCoordinator.dispose()
            attachmentEngine.release()
            (parentFragment as? CmpAutomationTemplateSheet)?.let {
                it.formSubmitting = false
                it.setDismissEnabled(true)
            }
            super.onDestroyView()
        }

        override fun onSaveInstanceState(outState: Bundle) {
            // Only a non-null Uri is written; on restore, a missing key reads back as null.
            pendingCameraUri?.let { outState.putString(STATE_PENDING_CAMERA_URI, it.toString()) }
            super.onSaveInstanceState(outState)
        }

        /**
         * Runtime follows form mode: Code gives CODE, and anything else gives WORK. The sheet
         * offers skills and plugins as sources, and its fourth argument is true only for WORK.
         * Intents are routed with the caret position captured when the sheet opened.
         */
        internal fun openAddToChat(selectionStart: Int) {
            val model = formViewModel ?: return
            val runtime = if (model.state.value.mode == AutomationTaskMode.Code) {
                ContextRuntime.CODE
            } else {
                ContextRuntime.WORK
            }
            AddToChatBottomSheet.newInstance(
                runtime,
                setOf(ContextSource.SKILLS, ContextSource.PLUGINS),
                null,
                runtime != ContextRuntime.CODE,
                false,
                false,
                true,
            ).apply {
                onIntent = { intent ->
                    handleInputIntent(runtime, intent, selectionStart)
                }
            }.showSafely(parentFragmentManager, "AddToChatBottomSheet")
        }

        /**
         * Attachment actions start a launcher. Picker intents open the matching sheet, which
         * inserts each pick at the editor's stored offset, or at selectionStart when the state has
         * none. Picker intents are dropped while there is no form model, and library and
         * project-file sources are ignored.
         */
        private fun handleInputIntent(
            runtime: ContextRuntime,
            intent: InputContextRootIntent,
            selectionStart: Int,
        ) {
            when (intent) {
                is InputContextRootIntent.LaunchAttachment -> when (intent.action) {
                    InputContextDirectAction.CAMERA -> launchCamera()
                    InputContextDirectAction.PHOTOS -> launchPhotos()
                    InputContextDirectAction.LOCAL_FILE ->
                        filePickerLauncher.launch(arrayOf("*/*"))
                }
                is InputContextRootIntent.OpenPicker -> {
                    val model = formViewModel ?: return
                    when (intent.source) {
                        // The display name prefers a non-blank apiDisplayName and falls back to
                        // visibleName; the skill's name becomes the command text.
                        ContextSource.SKILLS -> SkillsBottomSheet.newInstance(
                            cliType = null,
                            spaceId = null,
                            chatId = model.state.value.modelName,
                            isFilterEnabled = ChatAttachmentConfig.isPluginVisible(
                                if (runtime == ContextRuntime.CODE) ChatMode.CODE else ChatMode.MTC,
                                false,
                                false,
                                null,
                            ),
                        ).apply {
                            setOnSkillSelected { skill ->
                                model.appendInputSelection(
                                    AutomationInputSelection(
                                        mode = model.state.value.mode,
                                        kind = AutomationInputPartKind.Skill,
                                        id = skill.skillId,
                                        displayName = skill.apiDisplayName?.takeIf { it.isNotBlank() } ?: skill.visibleName,
                                        command = skill.name,
                                    ),
                                    model.state.value.editorSelectionOffset ?: selectionStart,
                                )
                            }
                        }.showSafely(parentFragmentManager, "SkillsBottomSheet")
                        ContextSource.PLUGINS -> PluginsBottomSheet.newInstance().apply {
                            setOnPluginSelected { plugin ->
                                val referenceText = plugin.name.orEmpty().ifBlank { plugin.pluginId }
                                model.appendInputSelection(
                                    AutomationInputSelection(
                                        mode = model.state.value.mode,
                                        kind = AutomationInputPartKind.Plugin,
                                        id = plugin.pluginId.orEmpty().ifBlank { referenceText },
                                        displayName = plugin.displayName ?: referenceText,
                                        command = referenceText,
                                        iconUrl = plugin.iconUrl,
                                        tagThemeColor = plugin.tagThemeColorToken,
                                    ),
                                    model.state.value.editorSelectionOffset ?: selectionStart,
                                )
                            }
                        }.showSafely(parentFragmentManager, "PluginsBottomSheet")
                        ContextSource.LARK_DOCS,
                        ContextSource.LARK_CONTACTS,
                        -> InputContextPickerBottomSheet.newInstance(
                            intent.source,
                            runtime,
                            initialSheetHeightPx = intent.initialSheetHeightPx,
                            tracksInputBoxAnalytics = false,
                        ).apply {
                            // Doc picks map directly. Contact picks need a contentType of
                            // "person", which maps to User, or "group", which maps to Chat. A null
                            // selection, another kind or another content type returns early and
                            // inserts nothing.
                            onSelection = onSelection@{ pickerItem ->
                                val selection = pickerItem.selection
                                val inputSelection = when (selection?.kind) {
                                    InputContextSelectionKind.LARK_DOC -> AutomationInputSelection(
                                        mode = model.state.value.mode,
                                        kind = AutomationInputPartKind.LarkDoc,
                                        id = selection.id,
                                        displayName = selection.title,
                                        url = selection.url,
                                    )
                                    InputContextSelectionKind.LARK_CONTACT -> selection.contentType
                                        ?.let { contentType ->
                                            val resourceType = when (contentType) {
                                                LARK_CONTACT_PERSON_KIND -> AutomationLarkContactResourceType.User
                                                LARK_CONTACT_GROUP_KIND -> AutomationLarkContactResourceType.Chat
                                                else -> null
                                            }
                                            resourceType?.let { resolvedResourceType ->
                                                AutomationInputSelection(
                                                    mode = model.state.value.mode,
                                                    kind = AutomationInputPartKind.LarkContact,
                                                    id = selection.id,
                                                    displayName = selection.title,
                                                    iconUrl = selection.thumbnail,
                                                    larkContactResourceType = resolvedResourceType,
                                                )
                                            }
                                        }
                                    else -> null
                                } ?: return@onSelection
                                model.appendInputSelection(
                                    inputSelection,
                                    model.state.value.editorSelectionOffset ?: selectionStart,
                                )
                            }
                            // A missing or blank URL ends authorization and shows a failure toast.
                            // Otherwise a web view auth starts in the contacts or docs scene: a
                            // status of "success" calls retryAfterAuthorization, and any other
                            // status calls onAuthorizationFailed. onAuthorizationBrowserOpened
                            // runs only if starting did not throw; if it threw, the web auth is
                            // cancelled and failure is reported.
                            onAuthorizationRequired = { _, _, authUrl ->
                                val resolvedAuthUrl = authUrl?.takeIf { it.isNotBlank() }
                                if (resolvedAuthUrl == null) {
                                    onAuthorizationCompleted()
                                    CustomToast.showShort(
                                        requireContext(),
                                        getString(MultilanguageR.string.trae_input_context_authorization_failed),
                                    )
                                } else {
                                    runCatching {
                                        val scene = when (intent.source) {
                                            ContextSource.LARK_CONTACTS ->
                                                ConnectorOAuthScene.INPUT_CONTEXT_LARK_CONTACTS
                                            else -> ConnectorOAuthScene.INPUT_CONTEXT_LARK_DOCS
                                        }
                                        PluginConnectorOAuthManager.startWebViewAuth(
                                            context = requireContext(),
                                            authUrl = resolvedAuthUrl,
                                            scene = scene,
                                        ) { status ->
                                            if (status == "success") {
                                                retryAfterAuthorization()
                                            } else {
                                                onAuthorizationFailed()
                                            }
                                        }
                                        onAuthorizationBrowserOpened()
                                    }.onFailure {
                                        PluginConnectorOAuthManager.cancelWebViewAuth()
                                        onAuthorizationFailed()
                                    }
                                }
                            }
                        }.showSafely(parentFragmentManager, "InputContextPickerBottomSheet")
                        ContextSource.LIBRARY,
                        ContextSource.PROJECT_FILES,
                        -> Unit
                    }
                }
            }
        }

        /**
         * Opens the camera at once when permission is already granted; otherwise the permission
         * launcher opens it once permission is granted.
         */
        private fun launchCamera() {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                openCamera()
            } else {
                cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
            }
        }

        /**
         * Each photo gets a millisecond-stamped file in cache/camera, exposed through the
         * FileProvider authority built from the package name. If getUriForFile throws, as for a
         * path outside the provider's configured roots, no capture starts. The Uri is stored
         * before launching so the result callback can find it.
         */
        private fun openCamera() {
            val cameraDir = File(requireContext().cacheDir, "camera").apply { mkdirs() }
            val photo = File(cameraDir, "automation_${System.currentTimeMillis()}.jpg")
            val uri = runCatching {
                FileProvider.getUriForFile(
                    requireContext(),
                    "${requireContext().packageName}.uri.key",
                    photo,
                )
            }.getOrNull() ?: return
            pendingCameraUri = uri
            takePictureLauncher.launch(uri)
        }

        /**
         * Passes 20, as a Long, in the max-count extra; results come back through
         * mediaChooseLauncher.
         */
        private fun launchPhotos() {
            val intent = Intent(requireContext(), MediaChooseActivity::class.java).apply {
                putExtra("trae_media_choose_max_count", 20L)
            }
            mediaChooseLauncher.launch(intent)
        }

        /**
         * Values passed in win over the content resolver query, which wins over the defaults.
         * Example: a document Uri whose query returns nothing gives the name "attachment", the
         * MIME type "application/octet-stream" and size 0. The Uri is dropped while there is no
         * form model, and the upload mode follows the form mode at pick time.
         */
        private fun addPickedUri(
            uri: Uri,
            knownName: String? = null,
            knownMimeType: String? = null,
            knownSize: Long? = null,
        ) {
            val model = formViewModel ?: return
            val queried = queryAttachmentMetadata(uri)
            attachmentCoordinator.addAsync(
                AttachmentCandidate(
                    id = UUID.randomUUID().toString(),
                    fileName = knownName ?: queried.first ?: "attachment",
                    mimeType = knownMimeType ?: queried.second ?: "application/octet-stream",
                    fileSize = knownSize ?: queried.third ?: 0L,
                    localUri = uri.toString(),
                ),
                if (model.state.value.mode == AutomationTaskMode.Code) AttachmentMode.Code else AttachmentMode.Work,
            )
        }

        /**
         * Reads name, MIME type and size from the first row. An absent column gives null in that
         * slot, and a null or empty cursor, or any exception, gives three nulls. The cursor is
         * closed by use.
         */
        private fun queryAttachmentMetadata(uri: Uri): Triple<String?, String?, Long?> =
            runCatching {
                requireContext().contentResolver.query(
                    uri,
                    arrayOf("_display_name", "mime_type", "_size"),
                    null,
                    null,
                    null,
                )?.use { cursor ->
                    if (!cursor.moveToFirst()) {
                        Triple(null, null, null)
                    } else {
                        Triple(
                            cursor.stringColumn("_display_name"),
                            cursor.stringColumn("mime_type"),
                            cursor.getColumnIndex("_size")
                                .takeIf { it >= 0 }
                                ?.let(cursor::getLong),
                        )
                    }
                }
            }.getOrNull() ?: Triple(null, null, null)

        /**
         * Null when the column does not exist, which getColumnIndex signals by returning -1.
         */
        private fun Cursor.stringColumn(column: String): String? =
            getColumnIndex(column).takeIf { it >= 0 }?.let { getString(it) }

        /**
         * Reached through AttachmentUpdateRef for each draft the coordinator reports. The draft id
         * becomes the selection id, and no offset is passed. In Code mode, image MIME types become
         * Image parts; in Work mode, every file stays Attachment. Example: a Code draft of
         * image/png becomes Image, and one of application/pdf becomes Attachment.
         */
        internal fun onAttachmentUpdate(draft: AttachmentDraft) {
            val model = formViewModel ?: return
            val sharedMode = if (draft.mode == AttachmentMode.Code) {
                AutomationTaskMode.Code
            } else {
                AutomationTaskMode.Work
            }
            val status = when (draft.state) {
                AttachmentState.Uploading -> AutomationAttachmentStatus.Uploading
                AttachmentState.Ready -> AutomationAttachmentStatus.Ready
                AttachmentState.Error -> AutomationAttachmentStatus.Error
                AttachmentState.Failed -> AutomationAttachmentStatus.Failed
            }
            model.appendInputSelection(
                AutomationInputSelection(
                    mode = sharedMode,
                    kind = AutomationInputPartKind.Attachment.let {
                        if (sharedMode == AutomationTaskMode.Code && draft.mimeType.startsWith("image/")) {
                            AutomationInputPartKind.Image
                        } else {
                            it
                        }
                    },
                    id = draft.id,
                    displayName = draft.fileName,
                    remoteUri = draft.remoteUri,
                    fileSize = draft.fileSize,
                    mimeType = draft.mimeType,
                    attachmentStatus = status,
                ),
            )
        }

        /**
         * Preselects the form's model, or the auto model id when the name is blank or null; chat
         * mode follows form mode. The pick is converted by toAutomationSelection before it updates
         * the form.
         */
        internal fun openModelPicker() {
            val model = formViewModel ?: return
            ModelSelectBottomSheet.newInstance(
                model.state.value.modelName.orEmpty().ifBlank { RemoteModelItem.auto().id },
                CliType.REMOTE,
                if (model.state.value.mode == AutomationTaskMode.Code) ChatMode.CODE else ChatMode.MTC,
                "",
                null,
            ).apply {
                setOnModelSelected { selection ->
                    model.updateModel(selection.toAutomationSelection())
                }
            }.showSafely(parentFragmentManager, "ModelSelectBottomSheet")
        }

        /**
         * Picks with a blank repoUrl are ignored. A valid pick clears the branch and records the
         * repository locally, in the shared git view model and in the form, then starts watching
         * for a default branch. Auth failures are routed through AuthorizationFailureRef.
         */
        internal fun openRepositoryPicker() {
            val model = formViewModel ?: return
            GitRepoSelectBottomSheet.newInstance(selectedRepository).apply {
                setOnRepoSelected { repository ->
                    if (repository.repoUrl.isBlank()) return@setOnRepoSelected
                    this@FormFragment.selectedRepository = repository
                    this@FormFragment.selectedBranch = null
                    gitViewModel.selectRepo(repository)
                    model.updateRepository(repository.repoUrl, repository.title)
                    observeDefaultBranch()
                }
                setOnAuthFailed(AuthorizationFailureRef(this@FormFragment))
            }.showSafely(parentFragmentManager, "GitRepoSelectBottomSheet")
        }

        /**
         * Returns when there is no view, since viewLifecycleOwner throws then. Accounts on the
         * login platform checked below get only a toast. Other accounts get a confirm dialog that
         * launches the OAuth connect activity, and a successful result reopens the repository
         * picker.
         */
        internal fun handleRepositoryAuthorizationFailure() {
            val owner = runCatching { viewLifecycleOwner }.getOrNull() ?: return
            // Defer the dialog until the form is visible again.
            if (!owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                pendingRepositoryAuthorizationFailure = true
                return
            }
            val loginService = ServiceManager.get().getService(ILoginService::class.java)
            val needByteCloudTip =
                loginService?.getAccountInfo()?.loginPlatform == "bytecloud"

            if (needByteCloudTip) {
                CustomToast.showShort(
                    requireContext(),
                    getString(MultilanguageR.string.trae_codebase_error_oauth_authorized_failed),
                )
                return
            }

            CustomConfirmDialog(
                context = requireContext(),
                config = CustomConfirmDialog.Config(
                    title = getString(MultilanguageR.string.trae_github_connect_title),
                    message = getString(MultilanguageR.string.trae_github_connect_message),
                    cancelText = getString(MultilanguageR.string.trae_conversation_dialog_btn_cancel),
                    confirmText = getString(MultilanguageR.string.trae_conversation_dialog_btn_confirm),
                    onConfirm = {
                        repositoryOAuthLauncher.launch(
                            GitHubOAuthActivity.newConnectIntent(requireContext()),
                        )
                    },
                ),
            ).show()
        }

        private fun observeDefaultBranch() {
            val model = formViewModel ?: return
            // Takes the first non-null branch and then stops observing.
            val observer = object : Observer<BranchItem?> {
                override fun onChanged(value: BranchItem?) {
                    val branch = value ?: return
                    gitViewModel.selectedBranch.removeObserver(this)
                    selectedBranch = branch
                    model.updateBranch(branch.name)
                }
            }
            // Bound to the view lifecycle, so observation also ends when the view is destroyed;
            // null values keep it waiting.
            gitViewModel.selectedBranch.observe(viewLifecycleOwner, observer)
        }

        /**
         * Requires a repository, either picked here or already present in form state, as when
         * editing. Preselects the local branch id, or else the form's ref; a null pick changes
         * nothing.
         */
        internal fun openBranchPicker() {
            val model = formViewModel ?: return
            if (selectedRepository == null && model.state.value.repoUrl.isNullOrBlank()) return
            BranchSelectBottomSheet.newInstance(
                selectedBranch?.id ?: model.state.value.ref,
            ).apply {
                setOnBranchSelected { branch ->
                    if (branch != null) {
                        this@FormFragment.selectedBranch = branch
                        gitViewModel.selectBranch(branch)
                        model.updateBranch(branch.name)
                    }
                }
            }.showSafely(parentFragmentManager, "BranchSelectBottomSheet")
        }

        /**
         * requireArguments throws if no bundle is set; each companion factory sets one.
         */
        internal val isEdit: Boolean get() = requireArguments().getString(ARG_EDIT_TASK_ID) != null

        companion object {
            private const val STATE_PENDING_CAMERA_URI = "pending_camera_uri"

            fun newInstance(id: String): FormFragment = FormFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TEMPLATE_ID, id)
                }
            }

            fun newManualInstance(): FormFragment = FormFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_MANUAL, true)
                }
            }

            fun newEditInstance(id: String): FormFragment = FormFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_EDIT_TASK_ID, id)
                }
            }
        }

        /**
         * Same lookup as ContentFragment.listViewModel: reversing the list and taking the first
         * match gives the most recently added CmpAutomationFragment. SubmissionResultCollector
         * also uses it to report success.
         */
        internal val listViewModel: AutomationListViewModel?
            get() = (parentFragment as CmpAutomationTemplateSheet)
                .parentFragmentManager
                .fragments
                .asReversed()
                .filterIsInstance<CmpAutomationFragment>()
                .firstOrNull()
                ?.sharedViewModel()

        /**
         * The view model of the most recently added CmpAutomationDetailFragment; null when none
         * exists, which sends edit forms to the list lookup.
         */
        private val detailViewModel: AutomationDetailViewModel?
            get() = (parentFragment as CmpAutomationTemplateSheet)
                .parentFragmentManager
                .fragments
                .asReversed()
                .filterIsInstance<CmpAutomationDetailFragment>()
                .firstOrNull()
                ?.detailViewModel()
    }

    companion object {
        const val TAG = "CmpAutomationTemplateSheet"
        /**
         * Keys are used by both bundles: createRootFragment reads the sheet's bundle and passes
         * the id on to the matching FormFragment factory.
         */
        private const val ARG_TEMPLATE_ID = "template_id"
        private const val ARG_MANUAL = "manual"
        private const val ARG_EDIT_TASK_ID = "edit_task_id"
        private const val FORM_BACK_STACK = "automation_form"

        /**
         * Has no arguments, so createRootFragment shows the template list.
         */
        fun newInstance(): CmpAutomationTemplateSheet = CmpAutomationTemplateSheet()

        fun newFormInstance(id: String): CmpAutomationTemplateSheet =
            CmpAutomationTemplateSheet().apply {
                arguments = Bundle().apply {
                    putString(ARG_TEMPLATE_ID, id)
                }
            }

        fun newManualFormInstance(): CmpAutomationTemplateSheet =
            CmpAutomationTemplateSheet().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_MANUAL, true)
                }
            }

        fun newEditFormInstance(id: String): CmpAutomationTemplateSheet =
            CmpAutomationTemplateSheet().apply {
                arguments = Bundle().apply {
                    putString(ARG_EDIT_TASK_ID, id)
                }
            }
    }
}

/**
 * contentType values from contact picker selections, mapped to resource types in
 * handleInputIntent.
 */
private const val LARK_CONTACT_GROUP_KIND = "group"
private const val LARK_CONTACT_PERSON_KIND = "person"

/**
 * Has three outcomes. Auto is returned when the id equals the auto item's id or the name matches
 * the auto label, ignoring case. Custom is returned for a non-builtin item with configSource 3,
 * using rawModel JSON keys with the item's own fields as fallback. Otherwise BuiltIn is returned
 * by name. Custom's modelName is the config name, while model_name goes into customModel. Example:
 * if rawModel lacks config_name, configName becomes name, and isPreset falls back to the item's
 * isPreset, then to configSource == 1, which is false here.
 */
internal fun RemoteModelItem.toAutomationSelection(): AutomationModelSelection {
    if (id == RemoteModelItem.auto().id || name.equals("TRAE Auto Model", ignoreCase = true)) {
        return AutomationModelSelection.Auto
    }
    if (!isBuiltin && configSource == 3) {
        val rawModel = rawModel
        val configName = rawModel.jsonString("config_name") ?: name
        val customModel = AutomationCustomModel(
            configName = configName,
            configSource = rawModel.jsonInt("config_source") ?: configSource,
            modelName = rawModel.jsonString("model_name") ?: name,
            displayModelName = rawModel.jsonString("display_model_name") ?: displayName,
            provider = rawModel.jsonString("provider") ?: provider,
            multimodal = rawModel.jsonBoolean("multimodal") ?: multimodal,
            promptMaxTokens = rawModel.jsonInt("prompt_max_tokens"),
            toolcallHistoryMaxTokens = rawModel.jsonInt("toolcall_history_max_tokens"),
            useRemoteService = rawModel.jsonBoolean("use_remote_service"),
            isPreset = rawModel.jsonBoolean("is_preset") ?: isPreset ?: (configSource == 1)
        )
        return AutomationModelSelection.Custom(
            modelName = configName,
            displayName = displayName,
            customModel = customModel
        )
    }
    return AutomationModelSelection.BuiltIn(
        modelName = name,
        displayName = displayName
    )
}

/**
 * A null receiver, a missing key or a non-primitive value (object, array or JSON null) gives null;
 * primitives are converted by Gson.
 */
private fun JsonObject?.jsonString(key: String): String? {
    return this?.get(key)?.takeIf { it.isJsonPrimitive }?.asString
}

private fun JsonObject?.jsonBoolean(key: String): Boolean? {
    return this?.get(key)?.takeIf { it.isJsonPrimitive }?.asBoolean
}

private fun JsonObject?.jsonInt(key: String): Int? {
    return this?.get(key)?.takeIf { it.isJsonPrimitive }?.asInt
}
