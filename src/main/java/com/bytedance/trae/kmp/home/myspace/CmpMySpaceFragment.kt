/*
 * Hosts the My Space page, a Compose screen driven by MySpaceViewModel inside native Android
 * views: a title bar, an inserted search header and a view-mode popup menu. Three controllers
 * connect the two sides. The view-mode controller decides whether the title bar shows a view-mode
 * button. The search controller switches between the title bar and the search header. The host
 * controller receives the handlers the screen calls to open tasks, previews, share sheets, new
 * chats and Lark authorization. Each of those handlers first checks canPerformHostUiAction, and
 * most report their outcome through hostController.reportLibraryHostResult.
 */
package com.bytedance.trae.kmp.home.myspace

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.bytedance.trae.common.widget.TraeTitleBar
import com.bytedance.trae.conversation.ConversationInitialDocument
import com.bytedance.trae.conversation.plugin.authorization.PluginAuthorizationPresenter
import com.bytedance.trae.home.R
import com.bytedance.trae.home.solo.task.TaskViewModel
import com.bytedance.trae.home.solo.task.TaskConversationCliTypeResolver
import com.bytedance.trae.im.service.CliType
import com.bytedance.trae.im.service.Conversation
import com.bytedance.trae.kmp.artifacts.artifact.AndroidArtifactRepositoryProvider
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactSource
import com.bytedance.trae.kmp.artifacts.artifact.HtmlArtifactOpenRequest
import com.bytedance.trae.kmp.artifacts.html.HtmlArtifactPreviewActivity
import com.bytedance.trae.kmp.artifacts.html.HtmlArtifactShareBottomSheetFragment
import com.bytedance.trae.kmp.artifacts.html.HtmlArtifactShareTarget
import com.bytedance.trae.kmp.artifacts.image.ImagePreviewActivity
import com.bytedance.trae.kmp.artifacts.video.VideoArtifactPreviewActivity
import com.bytedance.trae.kmp.home.myspace.data.MySpaceArtifact
import com.bytedance.trae.kmp.home.myspace.tracking.MySpaceLibraryResultAction
import com.bytedance.trae.kmp.home.myspace.tracking.MySpaceResultStatus
import com.bytedance.trae.kmp.home.myspace.ui.MySpaceScreen
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceAction
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceChatDocument
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceHostController
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceSearchController
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceViewMode
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceViewModeController
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceViewModel
import com.bytedance.trae.kmp.network.AndroidKmpHttpClientFactory
import com.bytedance.trae.kmp.ui.R as UiR
import com.bytedance.trae.kmp.ui.chrome.TraeUiText
import com.bytedance.trae.kmp.ui.container.TraeComposePageFragment
import com.bytedance.trae.kmp.ui.container.canPerformHostUiAction
import com.bytedance.trae.kmp.ui.container.showSafely
import com.bytedance.trae.kmp.ui.generated.resources.Res
import com.bytedance.trae.kmp.ui.generated.resources.trae_cmp_native_grid_view
import com.bytedance.trae.kmp.ui.generated.resources.trae_cmp_native_list_view
import com.bytedance.trae.kmp.ui.menu.TraeNativeMenu
import com.bytedance.trae.kmp.ui.menu.TraeNativeMenuIcon
import com.bytedance.trae.kmp.ui.menu.TraeNativeMenuItem
import com.bytedance.trae.kmp.ui.menu.TraeNativeMenuPopup
import com.bytedance.trae.kmp.ui.menu.TraeNativeMenuSection
import kotlinx.coroutines.launch

/**
 * Fragment-scoped state lives in viewModel, while taskViewModel is shared at activity scope; the
 * controllers are plain fields that are re-bound every time the view is created.
 */
class CmpMySpaceFragment : TraeComposePageFragment() {

    override val titleResId: Int = R.string.cmp_my_space_title

    override val rightAction: TraeTitleBar.Action = TraeTitleBar.Action.MORE

    override val composeViewId: Int = R.id.cmp_my_space_root

    /**
     * Passed to MySpaceScreen and also observed here, so that the title bar's actions follow
     * whether the mode switch is visible.
     */
    private val viewModeController = MySpaceViewModeController()
    /**
     * Its state string decides whether the search header or the title bar is shown; the header is
     * visible only while the state equals "Active".
     */
    internal val searchController = MySpaceSearchController()
    private val hostController = MySpaceHostController()
    /**
     * Set to true when the authorization presenter is launched and reset in its completion
     * callback; it is saved to the bundle so that a recreated fragment knows a result may have
     * been missed.
     */
    private var larkAuthorizationInFlight: Boolean = false
    /**
     * Set when a completion must be delivered later, either because it arrived before the view was
     * resumed or because the fragment was recreated mid-authorization; onResume consumes it.
     */
    private var recheckLarkAuthorizationOnResume: Boolean = false
    /**
     * Holds the currently shown menu so that a new one, a hidden view-mode button or a destroyed
     * view can dismiss it first.
     */
    private var viewModePopup: TraeNativeMenuPopup? = null

    /**
     * Scoped to the activity, so conversation lookups are shared with other fragments of that
     * activity; lazy, so the first access must happen while the fragment is attached.
     */
    private val taskViewModel by lazy {
        ViewModelProvider(requireActivity())[TaskViewModel::class.java]
    }

    /**
     * Builds a MySpaceViewModel whatever modelClass is passed, with the shared HTTP client, the
     * artifact repository and a 200 ms search debounce; it is used only by the viewModels delegate
     * below.
     */
    private class MySpaceViewModelFactory : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return MySpaceViewModel(
                AndroidKmpHttpClientFactory.get(),
                artifactPreparer = AndroidArtifactRepositoryProvider.repository,
                searchDebounceMillis = 200L,
            ) as T
        }
    }

    private val viewModel: MySpaceViewModel by viewModels {
        MySpaceViewModelFactory()
    }

    /**
     * Clears the flag before dispatching, so a deferred authorization completion reaches the view
     * model exactly once per request.
     */
    override fun onResume() {
        super.onResume()
        if (recheckLarkAuthorizationOnResume) {
            recheckLarkAuthorizationOnResume = false
            viewModel.onAction(MySpaceAction.LarkAuthorizationCompleted)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The equality with true makes a null bundle or a missing key count as not in flight.
        larkAuthorizationInFlight = savedInstanceState?.getBoolean(STATE_LARK_AUTHORIZATION_IN_FLIGHT) == true
        // If authorization was pending when the state was saved, its callback belonged to the old
        // instance, so a completion is re-sent to the view model on the next resume.
        recheckLarkAuthorizationOnResume = larkAuthorizationInFlight
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written before calling super so the flag goes into the same bundle that is restored in
        // onCreate.
        outState.putBoolean(STATE_LARK_AUTHORIZATION_IN_FLIGHT, larkAuthorizationInFlight)
        super.onSaveInstanceState(outState)
    }

    @Composable
    override fun RenderContent() {
        // Collection is lifecycle-aware, so the screen stops receiving state updates while the
        // fragment is below STARTED.
        val state by viewModel.state.collectAsStateWithLifecycle()
        MySpaceScreen(
            viewModel = viewModel,
            state = state,
            viewModeController = viewModeController,
            searchController = searchController,
            hostController = hostController,
        )
    }

    override fun onComposeViewCreated(view: View, savedInstanceState: Bundle?) {
        val titleBar = view.findViewById<TraeTitleBar>(UiR.id.trae_cmp_title_bar)
        // Sets the initial title actions; the listener registered next rebuilds them whenever the
        // mode switch appears or disappears.
        configureTitleActions(titleBar, view, viewModeController.isModeSwitchVisible)
        viewModeController.setOnModeSwitchVisibleChanged { showModeSwitch ->
            configureTitleActions(titleBar, view, showModeSwitch)
        }

        // Assumes the title bar sits directly inside a LinearLayout; the search header is inflated
        // with that parent's layout params but without attaching it.
        val titleParent = titleBar.parent as LinearLayout
        val searchHeader = LayoutInflater.from(requireContext()).inflate(
            R.layout.view_my_space_search_header,
            titleParent,
            false,
        )
        // Adding it at the index after the title bar places the header in the same slot, so
        // toggling visibility between the two swaps them in place.
        titleParent.addView(searchHeader, titleParent.indexOfChild(titleBar) + 1)
        bindSearchHeader(titleBar, searchHeader)
        searchController.setOnStateChanged { state ->
            renderSearchHeader(titleBar, searchHeader, state == "Active")
        }
        // The handlers are bound here rather than in onCreate because several of them need the
        // fragment's context and views; onDestroyView unbinds them.
        hostController.setOpenTaskHandler(::openTask)
        hostController.setOpenPreviewHandler(::openPreview)
        hostController.setOpenImagePreviewHandler(::openImagePreview)
        // The second argument supplied by the controller is ignored, because video preview needs
        // only the artifact.
        hostController.setOpenVideoPreviewHandler { artifact, _ -> openVideoPreview(artifact) }
        hostController.setOpenShareSheetHandler(::openShareSheet)
        hostController.setOpenLinkPreviewHandler(::openLinkPreview)
        hostController.setRequestLarkAuthorizationHandler(::requestLarkAuthorization)
        hostController.setStartNewChatWithDocumentHandler(::startNewChatWithDocument)
    }

    override fun onDestroyView() {
        // The popup is anchored to a view in the hierarchy being torn down, so it is dismissed
        // before super destroys that view.
        viewModePopup?.dismiss()
        viewModePopup = null
        // Both controllers had handlers bound in onComposeViewCreated that reference views of this
        // hierarchy; unbinding them before super keeps them from outliving it.
        searchController.unbindHost()
        hostController.unbindHost()
        super.onDestroyView()
    }

    /**
     * A synchronous cache lookup comes first; only on a miss does it resolve asynchronously, so a
     * known conversation opens without waiting.
     */
    internal fun openTask(creatorSessionId: String) {
        if (!canPerformHostUiAction()) return
        val existingConversation = taskViewModel.getConversationByCliConversationId(creatorSessionId)
        if (existingConversation != null) {
            openResolvedTask(existingConversation)
            return
        }

        taskViewModel.resolveConversationByCliConversationId(creatorSessionId) { conversation ->
            if (conversation == null) {
                hostController.reportLibraryHostResult(
                    MySpaceLibraryResultAction.OpenTask,
                    null,
                    MySpaceResultStatus.Fail,
                    "conversation_missing",
                )
                return@resolveConversationByCliConversationId
            }
            // The host check is repeated because the fragment may have left the screen while the
            // asynchronous resolve was running.
            if (!canPerformHostUiAction()) return@resolveConversationByCliConversationId
            openResolvedTask(conversation)
        }
    }

    private fun openResolvedTask(conversation: Conversation) {
        if (!canPerformHostUiAction()) return
        val intent = Intent().setClassName(requireContext(), CONVERSATION_ACTIVITY).apply {
            putExtra("extra_enter_from", "task_list")
        }
        // Remote conversations are opened with their environment unchanged. All others are opened
        // with the CLI type looked up from cliId as their environment.
        if (conversation.environment == CliType.REMOTE.value) {
            intent.putExtra("extra_conversation", conversation)
            startActivity(intent)
            hostController.reportLibraryHostResult(MySpaceLibraryResultAction.OpenTask, null, MySpaceResultStatus.Success)
            return
        }

        // The CLI type as the task list resolves it; an unresolved one reports a failure and opens nothing.
        val cliType = TaskConversationCliTypeResolver.resolve(conversation.cliType, null)
        if (cliType == null) {
            hostController.reportLibraryHostResult(
                MySpaceLibraryResultAction.OpenTask,
                null,
                MySpaceResultStatus.Fail,
                "cli_type_missing",
            )
            return
        }
        // copy gives a new conversation with the resolved environment, leaving the passed instance
        // unchanged.
        intent.putExtra("extra_conversation", conversation.copy(environment = cliType))
        startActivity(intent)
        hostController.reportLibraryHostResult(MySpaceLibraryResultAction.OpenTask, null, MySpaceResultStatus.Success)
    }

    /**
     * Opens the conversation activity with the document attached as initial input; the document's
     * fields are copied one by one into ConversationInitialDocument.
     */
    internal fun startNewChatWithDocument(document: MySpaceChatDocument) {
        if (!canPerformHostUiAction()) return
        val intent = Intent().setClassName(requireContext(), CONVERSATION_ACTIVITY).apply {
            putExtra("extra_enter_from", "task_list")
            putExtra(
                "extra_initial_input_document",
                ConversationInitialDocument(
                    id = document.id,
                    title = document.title,
                    url = document.url,
                    documentType = document.documentType,
                    source = document.source,
                ),
            )
        }
        startActivity(intent)
        hostController.reportLibraryHostResult(MySpaceLibraryResultAction.StartNewChat, null, MySpaceResultStatus.Success)
    }

    /**
     * Returns without doing anything when the host is not a FragmentActivity, so the in-flight
     * flag stays false in that case.
     */
    internal fun requestLarkAuthorization(provider: String, onComplete: () -> Unit) {
        if (!canPerformHostUiAction()) return
        val activity = activity as? FragmentActivity ?: return
        larkAuthorizationInFlight = true
        // Completion path: the flag is cleared first. If no view exists, viewLifecycleOwner
        // throws, runCatching turns that into null and the callback is dropped. If the view exists
        // but is not resumed, delivery is deferred to onResume as a LarkAuthorizationCompleted
        // action. Otherwise onComplete runs in the view's lifecycle scope.
        PluginAuthorizationPresenter.presentLarkFeishuAuthorization(
            activity = activity,
            provider = provider,
            onComplete = {
                larkAuthorizationInFlight = false
                val failedViewLifecycleOwner = runCatching { viewLifecycleOwner }.getOrNull() ?: return@presentLarkFeishuAuthorization
                if (!failedViewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    // Not resumed yet: the completion is re-sent from onResume.
                    recheckLarkAuthorizationOnResume = true
                    return@presentLarkFeishuAuthorization
                }
                failedViewLifecycleOwner.lifecycleScope.launch {
                    // Launched in the view lifecycle scope, so onComplete does not run if the view
                    // is destroyed before the coroutine starts.
                    onComplete()
                }
            },
        )
    }

    /**
     * Builds a remote HTML open request that uses the url both as its first argument and as the
     * link, then reports ArtifactOpen with the url as the identifier.
     */
    internal fun openLinkPreview(title: String, url: String) {
        if (!canPerformHostUiAction()) return
        HtmlArtifactPreviewActivity.start(
            context = requireContext(),
            request = HtmlArtifactOpenRequest(
                url,
                title,
                ArtifactSource.Remote,
                url,
                "",
                "",
                "text/html",
                0L,
                linkUrl = url,
                artifactType = "html",
            ),
        )
        hostController.reportLibraryHostResult(MySpaceLibraryResultAction.ArtifactOpen, url, MySpaceResultStatus.Success)
    }

    internal fun openShareSheet(target: HtmlArtifactShareTarget) {
        if (!canPerformHostUiAction()) return
        val shareSheet = HtmlArtifactShareBottomSheetFragment.newInstance(target)
        // showSafely reports whether the sheet was actually shown; success is recorded only in
        // that case, so a refused transaction reports nothing.
        val shown = shareSheet.showSafely(parentFragmentManager, "HtmlArtifactShareBottomSheet")
        if (!shown) return
        hostController.reportLibraryHostResult(MySpaceLibraryResultAction.Share, null, MySpaceResultStatus.Success)
    }

    internal fun openPreview(artifact: MySpaceArtifact, fromPage: String) {
        if (!canPerformHostUiAction()) return
        HtmlArtifactPreviewActivity.start(
            context = context ?: return,
            request = artifact.toHtmlArtifactOpenRequest(fromPage),
        )
        reportPreviewSuccess(artifact)
    }

    internal fun openImagePreview(artifacts: List<MySpaceArtifact>, initialIndex: Int, fromPage: String) {
        if (!canPerformHostUiAction()) return
        // An empty list opens nothing and reports nothing; the request is built from the first
        // artifact but carries the whole list and the start index.
        val firstArtifact = artifacts.firstOrNull() ?: return
        ImagePreviewActivity.start(
            context = requireContext(),
            request = firstArtifact.toImagePreviewOpenRequest(
                artifacts = artifacts,
                initialIndex = initialIndex,
                fromPage = fromPage,
            ),
        )
        // The report names the artifact at initialIndex, not the first one; for example, with 3
        // artifacts and initialIndex 5, getOrNull gives null and success is reported with a null
        // id.
        reportPreviewSuccess(artifacts.getOrNull(initialIndex))
    }

    private fun openVideoPreview(artifact: MySpaceArtifact) {
        if (!canPerformHostUiAction()) return
        VideoArtifactPreviewActivity.start(
            context = requireContext(),
            request = artifact.toVideoArtifactOpenRequest(),
        )
        reportPreviewSuccess(artifact)
    }

    private fun reportPreviewSuccess(artifact: MySpaceArtifact?) {
        // Every preview path reports through here, so all of them share the same ArtifactOpen
        // action and use the artifact id as identifier.
        hostController.reportLibraryHostResult(MySpaceLibraryResultAction.ArtifactOpen, artifact?.id, MySpaceResultStatus.Success)
    }

    private fun showViewModeMenu(parent: View) {
        // Dismissing any previous popup first keeps repeated taps from stacking menus.
        viewModePopup?.dismiss()
        // currentMode must be the exact name of a MySpaceViewMode constant, because valueOf throws
        // for any other string.
        val selectedMode = MySpaceViewMode.valueOf(viewModeController.currentMode)
        // The anchor is found by the view id that configureTitleActions assigned to action index
        // 1, so the menu is only reachable while that action exists.
        val anchorView = parent.findViewById<View>(R.id.my_space_view_mode_action)
        val menu = TraeNativeMenu(
            sections = listOf(
                TraeNativeMenuSection(
                    items = listOf(
                        TraeNativeMenuItem(
                            id = "my_space_list_view_item",
                            title = TraeUiText.Literal(getString(R.string.cmp_my_space_list_view)),
                            icon = TraeNativeMenuIcon(
                                drawable = Res.drawable.trae_cmp_native_list_view,
                                iosAssetName = "trae_cmp_native_list_view",
                            ),
                            selected = selectedMode == MySpaceViewMode.List,
                            onClick = viewModeController::selectList,
                        ),
                        TraeNativeMenuItem(
                            id = "my_space_grid_view_item",
                            title = TraeUiText.Literal(getString(R.string.cmp_my_space_grid_view)),
                            icon = TraeNativeMenuIcon(
                                drawable = Res.drawable.trae_cmp_native_grid_view,
                                iosAssetName = "trae_cmp_native_grid_view",
                            ),
                            selected = selectedMode == MySpaceViewMode.Grid,
                            onClick = viewModeController::selectGrid,
                        ),
                    ),
                ),
            ),
        )
        // Stored after showBelow so that the next open, a hidden mode switch or onDestroyView can
        // dismiss this instance.
        val popup = TraeNativeMenuPopup(
            anchor = anchorView,
            menu = menu,
        )
        popup.showBelow()
        viewModePopup = popup
    }

    /**
     * Index 0 always holds search. When the mode switch is visible, a second slot at index 1 holds
     * the view-mode button. Both slots are created as MORE and then given their own icon, view id,
     * content description and click listener by index.
     */
    private fun configureTitleActions(titleBar: TraeTitleBar, parent: View, showModeSwitch: Boolean) {
        if (showModeSwitch) {
            titleBar.rightActions = listOf(TraeTitleBar.Action.MORE, TraeTitleBar.Action.MORE)
            titleBar.setRightActionResource(SEARCH_ACTION_INDEX, R.drawable.ic_my_space_search)
            titleBar.setRightActionResource(VIEW_MODE_ACTION_INDEX, UiR.drawable.trae_cmp_native_view_mode)
            titleBar.setRightActionViewId(SEARCH_ACTION_INDEX, R.id.my_space_search_action)
            titleBar.setRightActionViewId(VIEW_MODE_ACTION_INDEX, R.id.my_space_view_mode_action)
            titleBar.setRightActionContentDescription(SEARCH_ACTION_INDEX, getString(R.string.cmp_my_space_search))
            titleBar.setRightActionContentDescription(VIEW_MODE_ACTION_INDEX, getString(R.string.cmp_my_space_view_mode))
            titleBar.setOnRightActionClickListener(SEARCH_ACTION_INDEX) { searchController.activate() }
            titleBar.setOnRightActionClickListener(VIEW_MODE_ACTION_INDEX) { showViewModeMenu(parent) }
        } else {
            // The view-mode button is about to disappear, so a popup anchored to it is closed
            // first.
            viewModePopup?.dismiss()
            titleBar.rightActions = listOf(TraeTitleBar.Action.MORE)
            titleBar.setRightActionResource(SEARCH_ACTION_INDEX, R.drawable.ic_my_space_search)
            titleBar.setRightActionViewId(SEARCH_ACTION_INDEX, R.id.my_space_search_action)
            titleBar.setRightActionContentDescription(SEARCH_ACTION_INDEX, getString(R.string.cmp_my_space_search))
            titleBar.setOnRightActionClickListener(SEARCH_ACTION_INDEX) { searchController.activate() }
        }
    }

    private fun bindSearchHeader(titleBar: TraeTitleBar, searchHeader: View) {
        val input = searchHeader.findViewById<EditText>(R.id.my_space_search_input)
        val clearButton = searchHeader.findViewById<ImageButton>(R.id.my_space_search_clear)
        val exitButton = searchHeader.findViewById<ImageButton>(R.id.my_space_search_exit)

        // The controller can ask for the keyboard to close, for example when the screen scrolls or
        // selects a result, without knowing about this EditText.
        searchController.setOnHideKeyboard {
            hideKeyboard(input)
        }
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            // Runs on every edit, including the programmatic clears below, so the controller sees
            // each query; the clear button shows only when the text is non-empty.
            override fun afterTextChanged(s: Editable?) {
                val query = s?.toString().orEmpty()
                clearButton.visibility = if (query.isEmpty()) View.GONE else View.VISIBLE
                searchController.updateQuery(query)
            }
        })
        // Any editor action, such as the search key, just closes the keyboard and is consumed; the
        // query was already sent by the watcher.
        input.setOnEditorActionListener { _, _, _ ->
            hideKeyboard(input)
            true
        }
        clearButton.setOnClickListener {
            // Clearing the text goes through afterTextChanged, which hides the button and sends an
            // empty query.
            input.text?.clear()
        }
        exitButton.setOnClickListener {
            // The controller changes its state, and the state listener then calls
            // renderSearchHeader with active false.
            searchController.exit()
        }
        // Starts inactive so the header is hidden and the title bar is shown until the controller
        // reports "Active".
        renderSearchHeader(titleBar, searchHeader, active = false)
    }

    private fun renderSearchHeader(titleBar: TraeTitleBar, searchHeader: View, active: Boolean) {
        val input = searchHeader.findViewById<EditText>(R.id.my_space_search_input)
        // The title bar and the header are always shown opposite to each other, because both
        // occupy the same slot.
        titleBar.visibility = if (active) View.GONE else View.VISIBLE
        searchHeader.visibility = if (active) View.VISIBLE else View.GONE
        if (active) {
            input.hint = searchController.placeholder
            // Posted so that focus and the keyboard request run after the header becomes visible;
            // isAdded guards against the fragment detaching before the post runs.
            input.post {
                if (!isAdded) return@post
                input.requestFocus()
                val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
            }
        } else {
            // Clearing only non-empty text avoids sending an extra empty query to the controller
            // when the field is already blank.
            if (!input.text.isNullOrEmpty()) {
                input.text?.clear()
            }
            hideKeyboard(input)
        }
    }

    private fun hideKeyboard(input: EditText) {
        // Uses the nullable context so the call is a no-op after detachment instead of throwing.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(input.windowToken, 0)
        input.clearFocus()
    }

    companion object {
        /**
         * These index values must match the order of the rightActions list built in
         * configureTitleActions: search first, view mode second.
         */
        private const val SEARCH_ACTION_INDEX = 0
        private const val VIEW_MODE_ACTION_INDEX = 1
        /**
         * The conversation screen is started by class name.
         */
        private const val CONVERSATION_ACTIVITY = "com.bytedance.trae.conversation.ConversationActivity"
        private const val STATE_LARK_AUTHORIZATION_IN_FLIGHT = "lark_authorization_in_flight"
    }
}
