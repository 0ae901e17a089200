/*
 * Shows a bottom-sheet picker that lets the user browse, search and pick a context item from one
 * ContextSource, then passes the choice to onSelection and dismisses. newInstance packs the
 * source, runtime, request scope and display options into arguments. onCreate unpacks them before
 * the view model, which reads requestScope, is first touched. onViewCreated wires search, paging
 * and directory navigation to InputContextPickerViewModel and redraws the loading, empty, error,
 * authorization and content states as its state flow emits. Authorization goes to the caller
 * through onAuthorizationRequired, and the public onAuthorization* and retryAfterAuthorization
 * methods report the outcome back, while onPause and onResume detect a return from the browser.
 */
package com.bytedance.trae.conversation.inputcontext

import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.trae.common.widget.TraeTitleBar
import com.bytedance.trae.conversation.R
import com.bytedance.trae.conversation.tracker.InputContextReferenceResultTracker
import com.bytedance.trae.conversation.tracker.InputTracker
import com.bytedance.trae.conversation.tracker.SoloChatMode
import com.bytedance.trae.kmp.inputcontext.data.AndroidInputContextData
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.launch

// Picker height policy: project file / connector / LIBRARY sources grow to 90% of the screen.
private val NINE_TENTHS_HEIGHT_SOURCES = setOf(
  ContextSource.PROJECT_FILES,
  ContextSource.LARK_DOCS,
  ContextSource.LARK_CONTACTS,
  ContextSource.LIBRARY
)

/**
 * Per-source picker sheet height. Sources in NINE_TENTHS_HEIGHT_SOURCES take 90% of the screen;
 * others use the inherited height when given, otherwise the measured height.
 */
fun inputContextPickerHeightPx(
  source: ContextSource,
  screenHeightPx: Int,
  inheritedHeightPx: Int?,
  measuredHeightPx: Int
): Int = when {
  // Multiplication happens before division, so a 2400 px screen gives 2400 * 9 / 10 = 2160 px for
  // these sources, whatever the inherited or measured height.
  source in NINE_TENTHS_HEIGHT_SOURCES -> screenHeightPx * 9 / 10
  // Only positive inherited heights reach here, because newInstance and onCreate both drop values
  // of zero or below; a null falls through to the measured height.
  inheritedHeightPx != null -> inheritedHeightPx
  else -> measuredHeightPx
}

/**
 * True only for LIBRARY with a non-blank query, so a query of spaces or any other source gets no
 * subtitle; emptySubtitleFor uses it to add the library search hint.
 */
fun shouldShowLibraryEmptySearchSuggestion(source: ContextSource, query: String): Boolean =
  source == ContextSource.LIBRARY && query.isNotBlank()

/**
 * Decides how onResume treats a return from the authorization browser: for LARK_DOCS and
 * LARK_CONTACTS it counts as a failure, for every other source as completion.
 */
fun ContextSource.usesLarkConnectorAuthorizationFlow(): Boolean =
  this == ContextSource.LARK_DOCS || this == ContextSource.LARK_CONTACTS

/**
 * Must be created through newInstance, because onCreate calls requireArguments and throws when no
 * argument bundle is set.
 */
class InputContextPickerBottomSheet : BottomSheetDialogFragment() {
    companion object {
        /**
         * Number of rows left below the last visible one when onScrolled asks the view model for
         * the next page.
         */
        private const val PREFETCH_DISTANCE = 3

        /**
         * One spin of a loading indicator lasts 800 ms and rotates linearly from 0 to 360 degrees,
         * repeating forever.
         */
        private const val LOADING_ROTATION_MILLIS = 800L
        private const val FULL_ROTATION = 360f
        /**
         * Argument bundle keys. Enums are stored by name, and each scope field is stored only when
         * non-null, so a missing key means an absent value.
         */
        private const val ARG_SOURCE = "input_context_source"
        private const val ARG_RUNTIME = "input_context_runtime"
        private const val ARG_PROJECT_DISPLAY_NAME = "input_context_project_display_name"
        private const val ARG_INITIAL_SHEET_HEIGHT_PX = "input_context_initial_sheet_height_px"
        private const val ARG_TRACKS_INPUT_BOX_ANALYTICS = "input_context_tracks_input_box_analytics"
        private const val ARG_CONVERSATION_ID = "input_context_conversation_id"
        private const val ARG_REMOTE_SESSION_ID = "input_context_remote_session_id"
        private const val ARG_ACCOUNT_ID = "input_context_account_id"
        private const val ARG_WORKSPACE_ID = "input_context_workspace_id"
        private const val ARG_PROJECT_ID = "input_context_project_id"
        private const val ARG_DEVICE_ID = "input_context_device_id"
        private const val ARG_WORKSPACE_FOLDER = "input_context_workspace_folder"
        private const val ARG_GIT_REPO = "input_context_git_repo"
        private const val ARG_GIT_REF = "input_context_git_ref"

        /**
         * Puts every input into the argument bundle so it survives fragment recreation. The
         * onSelection and onAuthorizationRequired callbacks are plain properties, so they are not
         * kept and must be set again on a recreated instance.
         */
        fun newInstance(
            source: ContextSource,
            runtime: ContextRuntime,
            requestScope: InputContextPickerRequestScope = InputContextPickerRequestScope(),
            projectDisplayName: String? = null,
            initialSheetHeightPx: Int? = null,
            tracksInputBoxAnalytics: Boolean = false,
        ): InputContextPickerBottomSheet {
            // Throws IllegalArgumentException for any source in ANDROID_OWNED_CONTEXT_SOURCES, so
            // those sources never reach this sheet.
            require(source !in ANDROID_OWNED_CONTEXT_SOURCES) {
                "Skills and Plugins must use their existing Android pickers"
            }
            return InputContextPickerBottomSheet().apply {
                arguments = Bundle().apply {
                    putString(ARG_SOURCE, source.name)
                    putString(ARG_RUNTIME, runtime.name)
                    // A blank name is dropped here and again in onCreate, so
                    // resolvedProjectDisplayName falls back to the derived or generic name.
                    projectDisplayName
                        ?.takeIf { it.isNotBlank() }
                        ?.let { putString(ARG_PROJECT_DISPLAY_NAME, it) }
                    // Null scope fields are left out. onCreate reads the absent keys back as null,
                    // which rebuilds the same InputContextPickerRequestScope.
                    requestScope.conversationId?.let { putString(ARG_CONVERSATION_ID, it) }
                    requestScope.remoteSessionId?.let { putString(ARG_REMOTE_SESSION_ID, it) }
                    requestScope.accountId?.let { putString(ARG_ACCOUNT_ID, it) }
                    requestScope.workspaceId?.let { putString(ARG_WORKSPACE_ID, it) }
                    requestScope.projectId?.let { putString(ARG_PROJECT_ID, it) }
                    requestScope.deviceId?.let { putString(ARG_DEVICE_ID, it) }
                    requestScope.workspaceFolder?.let { putString(ARG_WORKSPACE_FOLDER, it) }
                    requestScope.gitRepo?.let { putString(ARG_GIT_REPO, it) }
                    requestScope.gitRef?.let { putString(ARG_GIT_REF, it) }
                    // Zero or negative heights are not stored, so onCreate sees getInt's default
                    // of 0 and turns it into null.
                    initialSheetHeightPx
                        ?.takeIf { it > 0 }
                        ?.let { putInt(ARG_INITIAL_SHEET_HEIGHT_PX, it) }
                    // Written even when false; onCreate builds a reference result tracker only
                    // when it is true.
                    putBoolean(ARG_TRACKS_INPUT_BOX_ANALYTICS, tracksInputBoxAnalytics)
                }
            }
        }
    }

    /**
     * Set once in onCreate from the arguments. They are lateinit, so reading source, runtime or
     * requestScope before onCreate throws.
     */
    private lateinit var source: ContextSource
    private lateinit var runtime: ContextRuntime
    private lateinit var requestScope: InputContextPickerRequestScope
    /**
     * Holds the non-blank explicit project name, or null when the caller gave none.
     */
    private var projectDisplayName: String? = null
    /**
     * Authorization bookkeeping. inProgress blocks a second start until completion or failure.
     * browserOpened and hostPaused together let onResume detect the return from the browser.
     * autoLaunchAttempted limits the CODE-runtime auto start to once per fragment instance,
     * because onDestroyView does not reset it.
     */
    private var authorizationInProgress = false
    private var authorizationBrowserOpened = false
    private var authorizationHostPaused = false
    private var authorizationAutoLaunchAttempted = false
    /**
     * These views are kept so the authorization methods can disable and re-enable the buttons.
     * They are cleared in onDestroyView, after which those calls do nothing.
     */
    private var authorizationStateActionView: TextView? = null
    private var authorizationConfirmView: TextView? = null
    /**
     * Created for each view, then cleared and dropped in onDestroyView.
     */
    private var thumbnailLoader: InputContextThumbnailLoader? = null
    /**
     * The only loading animator, so at most one loading indicator rotates at a time.
     */
    private var loadingAnimator: ObjectAnimator? = null
    private var initialSheetHeightPx: Int? = null
    /**
     * Null unless the caller asked for input box analytics, in which case every tracker call is
     * skipped.
     */
    private var referenceResultTracker: InputContextReferenceResultTracker? = null
    /**
     * Called with the picked item just before the sheet dismisses itself.
     */
    var onSelection: ((ContextItem) -> Unit)? = null
    /**
     * Receives the reason, provider and authorization URL when authorization starts. When it is
     * unset, startAuthorization fails at once and shows the failure toast.
     */
    var onAuthorizationRequired: ((ContextAuthorizationReason, String?, String?) -> Unit)? = null
    /**
     * Created on first use with no locking. That first use comes in onViewCreated, after onCreate
     * has called AndroidInputContextData.ensureInstalled.
     */
    private val dataClient by lazy(LazyThreadSafetyMode.NONE) {
        AndroidInputContextDataClientFactory.create()
    }
    /**
     * The factory reads requestScope, so the view model must not be touched before onCreate
     * assigns it, or the lateinit access throws.
     */
    private val viewModel: InputContextPickerViewModel by viewModels {
        InputContextPickerViewModel.Factory(
            dataClient = dataClient,
            requestScope = requestScope,
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any use of dataClient or the view model, since all of those uses happen
        // after onCreate.
        AndroidInputContextData.ensureInstalled()
        // A missing name falls back to PROJECT_FILES, while an unknown name makes valueOf throw
        // IllegalArgumentException.
        source = requireArguments().getString(ARG_SOURCE)?.let(ContextSource::valueOf)
            ?: ContextSource.PROJECT_FILES
        // Same rule here: a missing name means WORK, and an unknown name throws.
        runtime = requireArguments().getString(ARG_RUNTIME)?.let(ContextRuntime::valueOf)
            ?: ContextRuntime.WORK
        if (requireArguments().getBoolean(ARG_TRACKS_INPUT_BOX_ANALYTICS, false)) {
            referenceResultTracker = InputContextReferenceResultTracker(
                source.analyticsMenuName(),
                runtime.analyticsChatMode(),
            )
        }
        // getInt returns 0 for an absent key, and takeIf turns that into null, so the height
        // policy uses the measured height.
        initialSheetHeightPx = arguments?.getInt(ARG_INITIAL_SHEET_HEIGHT_PX)
            ?.takeIf { it > 0 }
        // Must be assigned here, before the view model is built from it in onViewCreated.
        requestScope = InputContextPickerRequestScope(
            conversationId = arguments?.getString(ARG_CONVERSATION_ID),
            remoteSessionId = arguments?.getString(ARG_REMOTE_SESSION_ID),
            accountId = arguments?.getString(ARG_ACCOUNT_ID),
            workspaceId = arguments?.getString(ARG_WORKSPACE_ID),
            projectId = arguments?.getString(ARG_PROJECT_ID),
            deviceId = arguments?.getString(ARG_DEVICE_ID),
            workspaceFolder = arguments?.getString(ARG_WORKSPACE_FOLDER),
            gitRepo = arguments?.getString(ARG_GIT_REPO),
            gitRef = arguments?.getString(ARG_GIT_REF),
        )
        projectDisplayName = arguments
            ?.getString(ARG_PROJECT_DISPLAY_NAME)
            ?.takeIf { it.isNotBlank() }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.dialog_input_context_picker, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // On show, the sheet container is sized once by inputContextPickerHeightPx and opened
        // fully expanded.
        return (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).apply {
            setOnShowListener {
                // If the standard bottom sheet container is missing, the listener returns without
                // restyling or resizing the sheet.
                val sheet = findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
                    ?: return@setOnShowListener
                sheet.background = ColorDrawable(Color.TRANSPARENT)
                // Posted so the sheet has been laid out and measuredHeight holds the content's
                // size before it serves as the fallback height.
                sheet.post {
                    val fallbackHeight = resources.displayMetrics.heightPixels
                    val peekHeight = inputContextPickerHeightPx(
                        source,
                        fallbackHeight,
                        initialSheetHeightPx,
                        sheet.measuredHeight,
                    )
                    // The same value becomes both the layout height and the peek height, for
                    // example 2160 px on a 2400 px screen for PROJECT_FILES.
                    sheet.layoutParams = sheet.layoutParams.apply { height = peekHeight }
                    sheet.requestLayout()
                    // Opens expanded, and skipCollapsed makes a downward drag go straight to
                    // hidden instead of stopping at the collapsed state.
                    BottomSheetBehavior.from(sheet).apply {
                        this.peekHeight = peekHeight
                        this.state = BottomSheetBehavior.STATE_EXPANDED
                        skipCollapsed = true
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val titleBar = view.findViewById<TraeTitleBar>(R.id.title_bar)
        val searchContainer = view.findViewById<View>(R.id.search_container)
        val searchField = view.findViewById<View>(R.id.search_field)
        val searchInput = view.findViewById<EditText>(R.id.search_input)
        val searchClear = view.findViewById<ImageView>(R.id.search_clear)
        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_items)
        val loadingView = view.findViewById<ImageView>(R.id.loading_view)
        val stateContainer = view.findViewById<LinearLayout>(R.id.state_container)
        val stateIcon = view.findViewById<ImageView>(R.id.state_icon)
        val stateMessage = view.findViewById<TextView>(R.id.state_message)
        val stateSubtitle = view.findViewById<TextView>(R.id.state_subtitle)
        // The state action and authorization confirm views are kept in fields so
        // startAuthorization and onAuthorizationCompleted can toggle their enabled flag.
        val stateAction = view.findViewById<TextView>(R.id.state_action).also {
            authorizationStateActionView = it
        }
        val appendContainer = view.findViewById<LinearLayout>(R.id.append_container)
        val appendLoading = view.findViewById<ImageView>(R.id.append_loading)
        val appendRetry = view.findViewById<TextView>(R.id.append_retry)
        val authorizationContainer = view.findViewById<LinearLayout>(R.id.authorization_container)
        val authorizationConfirm = view.findViewById<TextView>(R.id.authorization_confirm).also {
            authorizationConfirmView = it
        }
        // Consulted once with Loading before any state arrives, then again on every emitted state.
        val searchVisibilityController = InputContextSearchVisibilityController(source)

        titleBar.setTitle(titleTextFor(source))
        // The project files title embeds the project name, so long names are cut in the middle.
        if (source == ContextSource.PROJECT_FILES) {
            titleBar.setTitleEllipsize(TextUtils.TruncateAt.MIDDLE)
        }
        // Early back handler, used until the collector below starts. It is then replaced by one
        // that also restores scroll state and invalidates the tracker.
        titleBar.setOnLeftActionClickListener {
            if (!viewModel.onBack()) {
                dismiss()
            }
        }

        searchContainer.visibility =
            if (searchVisibilityController.shouldShow(InputContextPickerUiState.Loading)) {
                View.VISIBLE
            } else {
                View.GONE
            }

        // Of the six sources, only SKILLS takes the generic search hint.
        searchInput.setHint(
            when (source) {
                ContextSource.PROJECT_FILES ->
                    com.bytedance.trae.multilanguage.R.string.trae_input_context_search_project_files
                ContextSource.PLUGINS ->
                    com.bytedance.trae.multilanguage.R.string.trae_input_context_search_plugins
                ContextSource.LIBRARY ->
                    com.bytedance.trae.multilanguage.R.string.trae_input_context_search_library
                ContextSource.LARK_DOCS ->
                    com.bytedance.trae.multilanguage.R.string.trae_input_context_search_lark_docs
                ContextSource.LARK_CONTACTS ->
                    com.bytedance.trae.multilanguage.R.string.trae_input_context_search_lark_contacts
                else ->
                    com.bytedance.trae.multilanguage.R.string.trae_search
            },
        )
        // Holds the last trimmed query sent. Edits that change only the surrounding spaces send
        // nothing: going from "abc" to "abc " trims to the same text and returns early.
        var lastQuery = ""
        searchInput.doAfterTextChanged { editable ->
            val query = editable?.toString().orEmpty()
            // The clear button follows the raw text, so a field holding only spaces still shows it
            // even though the trimmed query is empty.
            searchClear.visibility = if (query.isEmpty()) View.GONE else View.VISIBLE
            val trimmedQuery = query.trim()
            if (trimmedQuery == lastQuery) return@doAfterTextChanged
            lastQuery = trimmedQuery
            // Each distinct query starts a new tracker request before the view model reloads.
            referenceResultTracker?.beginRequest()
            if (trimmedQuery.isEmpty()) {
                viewModel.onQueryChanged("")
            } else {
                viewModel.onQueryChanged(trimmedQuery)
            }
        }
        searchInput.setOnFocusChangeListener { _, hasFocus ->
            searchField.setBackgroundResource(
                if (hasFocus) {
                    R.drawable.trae_bg_input_context_search_focused
                } else {
                    R.drawable.trae_bg_input_context_search
                },
            )
        }
        // Clearing the text fires the listener above with an empty string, which resets the query
        // unless it was already empty.
        searchClear.setOnClickListener {
            searchInput.text.clear()
        }

        // Bound to the view's lifecycle scope and stored so onDestroyView can clear it.
        val loader = InputContextThumbnailLoader(
            dataClient,
            runtime,
            viewLifecycleOwner.lifecycleScope,
        ).also { thumbnailLoader = it }
        val layoutManager = LinearLayoutManager(requireContext())
        var projectFilesDirectoryTransitionPending = false

        // Hides the list until the next directory's content arrives.
        fun beginProjectFilesDirectoryTransition() {
            if (source != ContextSource.PROJECT_FILES) {
                return
            }
            projectFilesDirectoryTransitionPending = true
            recyclerView.visibility = View.GONE
        }

        // Saves the current scroll position before entering so navigateBack can restore it. One
        // stack entry is pushed for each PROJECT_FILES directory entered.
        fun enterDirectory(item: ContextItem) {
            if (source == ContextSource.PROJECT_FILES) {
                projectFilesScrollStateStack.addLast(
                    ProjectFilesScrollState(layoutManager.onSaveInstanceState()),
                )
            }
            beginProjectFilesDirectoryTransition()
            referenceResultTracker?.beginRequest()
            viewModel.enterDirectory(item)
        }

        // Returns whether the view model went up a level; on false, the caller dismisses the
        // sheet.
        fun navigateBack(): Boolean {
            referenceResultTracker?.invalidate()
            val navigated = viewModel.onBack()
            if (navigated) {
                beginProjectFilesDirectoryTransition()
            }
            // Each successful back pops one saved position, which stays pending until the next
            // Content list is submitted. With an empty stack, no position is restored.
            if (
                navigated &&
                source == ContextSource.PROJECT_FILES &&
                projectFilesScrollStateStack.isNotEmpty()
            ) {
                pendingProjectFilesScrollState = projectFilesScrollStateStack.removeLast().layoutManagerState
            }
            return navigated
        }

        // Directory rows call enterDirectory, picked rows report to onSelection and then dismiss,
        // and thumbnails load and cancel through the shared loader.
        val adapter = InputContextPickerAdapter(
            source,
            ::enterDirectory,
            { item ->
                onSelection?.invoke(item)
                dismiss()
            },
            loader::load,
            loader::cancel,
        )
        recyclerView.layoutManager = layoutManager
        if (source == ContextSource.PROJECT_FILES) {
            // Project files lists get no item animator, so replacing one directory's rows with
            // another's is not animated.
            recyclerView.itemAnimator = null
        }
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Hides the keyboard only when the user starts dragging the list, not when the
                // list settles or scrolls by code.
                if (newState != RecyclerView.SCROLL_STATE_DRAGGING) return
                requireContext().getSystemService(InputMethodManager::class.java)
                    .hideSoftInputFromWindow(searchInput.windowToken, 0)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls over a non-empty list can ask for more. With 20 rows, the
                // next page is requested once the last visible index reaches 20 - 3 = 17.
                if (dy <= 0 || adapter.itemCount == 0) return
                val lastVisibleIndex = layoutManager.findLastVisibleItemPosition()
                if (lastVisibleIndex >= adapter.itemCount - PREFETCH_DISTANCE) {
                    viewModel.loadNextPage()
                }
            }
        })
        // The retry button is visible only for an append Error, as set by renderAppendState.
        appendRetry.setOnClickListener {
            viewModel.retryAppend()
        }

        // Collection is cancelled when the view drops below STARTED and launched again when it
        // returns to STARTED.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Replaces the early back handler, and each restart sets it again.
                titleBar.setOnLeftActionClickListener {
                    if (!navigateBack()) {
                        dismiss()
                    }
                }
                // Every branch sets the visibility of the list, spinner and state panel, because
                // the views keep whatever the previous state left.
                viewModel.state.collect { state ->
                    searchContainer.visibility = if (
                        searchVisibilityController.shouldShow(state)
                    ) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    authorizationContainer.visibility =
                        if (state is InputContextPickerUiState.AuthorizationRequired) View.VISIBLE else View.GONE
                    when (state) {
                        // The append row is reset after the main spinner starts. Since only one
                        // animator exists, the stop call on the append spinner finds another
                        // target and does nothing.
                        InputContextPickerUiState.Loading -> {
                            recyclerView.visibility = View.GONE
                            loadingView.visibility = View.VISIBLE
                            appendContainer.visibility = View.GONE
                            startLoadingAnimation(loadingView)
                            stateContainer.visibility = View.GONE
                            renderAppendState(
                                state = InputContextAppendState.Idle,
                                container = appendContainer,
                                loading = appendLoading,
                                retry = appendRetry,
                            )
                        }
                        is InputContextPickerUiState.Empty -> {
                            projectFilesDirectoryTransitionPending = false
                            renderAppendState(
                                state = InputContextAppendState.Idle,
                                container = appendContainer,
                                loading = appendLoading,
                                retry = appendRetry,
                            )
                            // Both spinner stops are needed because either one may own the single
                            // animator; only the matching call cancels it and resets its rotation.
                            stopLoadingAnimation(loadingView)
                            stopLoadingAnimation(appendLoading)
                            recyclerView.visibility = View.GONE
                            loadingView.visibility = View.GONE
                            // The text depends on the query. A search miss gets the per-source
                            // no-results text; a blank query gets the source's own empty text.
                            showState(
                                stateContainer = stateContainer,
                                icon = stateIcon,
                                message = stateMessage,
                                subtitle = stateSubtitle,
                                action = stateAction,
                                iconRes = emptyIconFor(source),
                                text = emptyTitleFor(source, state.query),
                                subtitleText = emptySubtitleFor(source, state.query),
                                actionText = null,
                                onAction = null,
                            )
                        }
                        is InputContextPickerUiState.Unavailable -> {
                            renderAppendState(
                                state = InputContextAppendState.Idle,
                                container = appendContainer,
                                loading = appendLoading,
                                retry = appendRetry,
                            )
                            stopLoadingAnimation(loadingView)
                            stopLoadingAnimation(appendLoading)
                            recyclerView.visibility = View.GONE
                            loadingView.visibility = View.GONE
                            // Error-style panel with a red icon and a retry action that calls
                            // retryInitial.
                            showState(
                                stateContainer = stateContainer,
                                icon = stateIcon,
                                message = stateMessage,
                                subtitle = stateSubtitle,
                                action = stateAction,
                                iconRes = R.drawable.trae_ic_voice_history_error_state,
                                text = getString(R.string.trae_auth),
                                actionText = getString(R.string.trae_tray_menu_update_retry),
                                onAction = {
                                    viewModel.retryInitial()
                                },
                                iconTintRes = R.color.trae_red,
                            )
                        }
                        is InputContextPickerUiState.AuthorizationRequired -> {
                            renderAppendState(
                                state = InputContextAppendState.Idle,
                                container = appendContainer,
                                loading = appendLoading,
                                retry = appendRetry,
                            )
                            stopLoadingAnimation(loadingView)
                            stopLoadingAnimation(appendLoading)
                            recyclerView.visibility = View.GONE
                            loadingView.visibility = View.GONE
                            stateContainer.visibility = View.GONE
                            // Set on every emission so the handler always holds the newest
                            // AuthorizationRequired state.
                            authorizationConfirm.setOnClickListener {
                                startAuthorization(state)
                            }
                            // In the CODE runtime, authorization starts by itself, but at most
                            // once per fragment instance and never while one is already running.
                            // Other runtimes wait for the tap.
                            if (
                                runtime == ContextRuntime.CODE &&
                                !authorizationInProgress &&
                                !authorizationAutoLaunchAttempted
                            ) {
                                authorizationAutoLaunchAttempted = true
                                startAuthorization(state)
                            }
                        }
                        is InputContextPickerUiState.Content -> {
                            projectFilesDirectoryTransitionPending = false
                            // The pending back-navigation scroll position is applied in the commit
                            // callback, after the new rows are in place, and cleared so it is used
                            // only once.
                            adapter.submitItems(state.items, state.query) {
                                pendingProjectFilesScrollState?.let { restoreState ->
                                    pendingProjectFilesScrollState = null
                                    layoutManager.onRestoreInstanceState(restoreState)
                                }
                            }
                            renderAppendState(
                                state = state.appendState,
                                container = appendContainer,
                                loading = appendLoading,
                                retry = appendRetry,
                            )
                            if (state.appendState == InputContextAppendState.Loading) {
                                startLoadingAnimation(appendLoading)
                            } else {
                                stopLoadingAnimation(appendLoading)
                            }
                            // Stopping loadingView does nothing when the append spinner owns the
                            // animator.
                            stopLoadingAnimation(loadingView)
                            // Shows the list again after beginProjectFilesDirectoryTransition or
                            // Loading hid it.
                            recyclerView.visibility = View.VISIBLE
                            loadingView.visibility = View.GONE
                            stateContainer.visibility = View.GONE
                        }
                        is InputContextPickerUiState.Error -> {
                            projectFilesDirectoryTransitionPending = false
                            renderAppendState(
                                state = InputContextAppendState.Idle,
                                container = appendContainer,
                                loading = appendLoading,
                                retry = appendRetry,
                            )
                            stopLoadingAnimation(loadingView)
                            stopLoadingAnimation(appendLoading)
                            recyclerView.visibility = View.GONE
                            loadingView.visibility = View.GONE
                            // Network-failure panel with a red icon and a retry action, shown for
                            // any Error state.
                            showState(
                                stateContainer = stateContainer,
                                icon = stateIcon,
                                message = stateMessage,
                                subtitle = stateSubtitle,
                                action = stateAction,
                                iconRes = R.drawable.trae_ic_voice_history_error_state,
                                text = getString(R.string.trae_tray_menu_update_failed_check_network_retry),
                                actionText = getString(R.string.trae_tray_menu_update_retry),
                                onAction = {
                                    viewModel.retryInitial()
                                },
                                iconTintRes = R.color.trae_red,
                            )
                        }
                    }
                }
            }
        }

        // Loads only on first creation. After recreation, the fragment-scoped view model is reused
        // instead of being opened again.
        if (savedInstanceState == null) {
            referenceResultTracker?.beginRequest()
            viewModel.open(source, runtime)
        }
    }

    /**
     * A pause counts only once the browser has been opened, so ordinary pauses before
     * authorization do not trigger the resume check.
     */
    override fun onPause() {
        if (authorizationBrowserOpened) {
            authorizationHostPaused = true
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Both flags mean the host left and came back after the browser opened. LARK_DOCS and
        // LARK_CONTACTS treat this as a failure with a toast; other sources just re-enable the
        // buttons.
        if (authorizationBrowserOpened && authorizationHostPaused) {
            if (source.usesLarkConnectorAuthorizationFlow()) {
                onAuthorizationFailed()
            } else {
                onAuthorizationCompleted()
            }
        }
    }

    /**
     * Resets the authorization flags and drops the view references, so a browser return after view
     * recreation is not detected; autoLaunchAttempted is kept.
     */
    override fun onDestroyView() {
        thumbnailLoader?.clear()
        thumbnailLoader = null
        authorizationConfirmView = null
        authorizationStateActionView = null
        authorizationInProgress = false
        authorizationBrowserOpened = false
        authorizationHostPaused = false
        // Cancels the spinner so it stops animating a view that is going away.
        loadingAnimator?.cancel()
        loadingAnimator = null
        super.onDestroyView()
    }

    /**
     * If the host is already below RESUMED when told, the pause has already happened. So
     * hostPaused is set now, and the next onResume sees the return.
     */
    fun onAuthorizationBrowserOpened() {
        authorizationBrowserOpened = true
        val lifecycleState = lifecycle.currentState
        if (!lifecycleState.isAtLeast(Lifecycle.State.RESUMED)) {
            authorizationHostPaused = true
        }
    }

    /**
     * Clears all three in-flight flags and re-enables both buttons. Without a view, the button
     * fields are null and only the flags change.
     */
    fun onAuthorizationCompleted() {
        authorizationInProgress = false
        authorizationBrowserOpened = false
        authorizationHostPaused = false
        authorizationConfirmView?.isEnabled = true
        authorizationStateActionView?.isEnabled = true
    }

    /**
     * The toast is shown only while a context is attached.
     */
    fun onAuthorizationFailed() {
        onAuthorizationCompleted()
        context?.let { Toast.makeText(it, com.bytedance.trae.multilanguage.R.string.trae_input_context_authorization_failed_retry, Toast.LENGTH_SHORT).show() }
    }

    /**
     * The flags are reset either way, but the first page is reloaded only while the fragment is
     * added and has a view.
     */
    fun retryAfterAuthorization() {
        onAuthorizationCompleted()
        if (isAdded && view != null) {
            referenceResultTracker?.beginRequest()
            viewModel.retryInitial()
        }
    }

    private fun startAuthorization(state: InputContextPickerUiState.AuthorizationRequired) {
        // Blocks a second tap or auto start while one is in flight. Both buttons stay disabled
        // until onAuthorizationCompleted re-enables them.
        if (authorizationInProgress) return
        authorizationInProgress = true
        authorizationConfirmView?.isEnabled = false
        authorizationStateActionView?.isEnabled = false
        val callback = onAuthorizationRequired
        if (callback == null) {
            onAuthorizationFailed()
        } else {
            callback(state.reason, state.provider, state.authorizationUrl)
        }
    }

    /**
     * Fills the shared state panel. Because the same views serve every state, each call resets the
     * tint, subtitle, action text, visibility and listener.
     */
    private fun showState(
        stateContainer: LinearLayout,
        icon: ImageView,
        message: TextView,
        subtitle: TextView,
        action: TextView,
        iconRes: Int,
        text: CharSequence,
        subtitleText: CharSequence? = null,
        actionText: CharSequence? = null,
        onAction: (() -> Unit)? = null,
        iconTintRes: Int? = null,
    ) {
        stateContainer.visibility = View.VISIBLE
        icon.setImageResource(iconRes)
        // A null tint clears any red tint left by an earlier error panel.
        icon.imageTintList = iconTintRes?.let {
            ColorStateList.valueOf(
                ContextCompat.getColor(icon.context, it),
            )
        }
        message.text = text
        subtitle.text = subtitleText
        subtitle.visibility = if (subtitleText.isNullOrBlank()) View.GONE else View.VISIBLE
        action.text = actionText
        // The action shows only with both a label and a handler, and its listener is replaced or
        // cleared on each call.
        action.visibility = if (actionText == null || onAction == null) View.GONE else View.VISIBLE
        action.setOnClickListener(onAction?.let { runAction -> View.OnClickListener { runAction() } })
    }

    /**
     * Set by navigateBack and consumed by the next Content submission.
     */
    private var pendingProjectFilesScrollState: Parcelable? = null
    /**
     * Holds one saved position per entered PROJECT_FILES directory, pushed by enterDirectory and
     * popped by navigateBack.
     */
    private val projectFilesScrollStateStack = ArrayDeque<ProjectFilesScrollState>()

    private data class ProjectFilesScrollState(
        val layoutManagerState: Parcelable?,
    )

    /**
     * Idle hides the whole append row, Loading shows only the spinner, Error shows only the retry
     * button, and any other state shows the row with neither.
     */
    private fun renderAppendState(
        state: InputContextAppendState,
        container: LinearLayout,
        loading: ImageView,
        retry: TextView,
    ) {
        container.visibility = if (state == InputContextAppendState.Idle) View.GONE else View.VISIBLE
        loading.visibility = if (state == InputContextAppendState.Loading) View.VISIBLE else View.GONE
        retry.visibility = if (state is InputContextAppendState.Error) View.VISIBLE else View.GONE
        if (state == InputContextAppendState.Loading) {
            startLoadingAnimation(loading)
        } else {
            stopLoadingAnimation(loading)
        }
    }

    private fun startLoadingAnimation(view: View) {
        // If this view is already spinning, it is left alone. Otherwise the running animator is
        // cancelled, which leaves its old view at whatever angle it had reached.
        if (loadingAnimator?.target == view && loadingAnimator?.isRunning == true) return
        loadingAnimator?.cancel()
        loadingAnimator = ObjectAnimator.ofFloat(view, View.ROTATION, 0f, FULL_ROTATION).apply {
            duration = LOADING_ROTATION_MILLIS
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }
    }

    private fun stopLoadingAnimation(view: View) {
        // Acts only when this view owns the animator, then puts the view back upright at 0
        // degrees.
        if (loadingAnimator?.target != view) return
        loadingAnimator?.cancel()
        loadingAnimator = null
        view.rotation = 0f
    }

    /**
     * Has no else branch, so adding a ContextSource constant breaks compilation here and in
     * analyticsMenuName until the new constant is mapped.
     */
    private fun titleFor(source: ContextSource): Int {
        return when (source) {
            ContextSource.PROJECT_FILES -> com.bytedance.trae.multilanguage.R.string.trae_input_context_project_files
            ContextSource.PLUGINS -> com.bytedance.trae.multilanguage.R.string.trae_attachment_plugins
            ContextSource.LIBRARY -> com.bytedance.trae.multilanguage.R.string.trae_input_context_library
            ContextSource.LARK_DOCS -> com.bytedance.trae.multilanguage.R.string.trae_input_context_lark_docs
            ContextSource.LARK_CONTACTS -> com.bytedance.trae.multilanguage.R.string.trae_input_context_lark_contacts
            ContextSource.SKILLS -> com.bytedance.trae.multilanguage.R.string.trae_attachment_skills
        }
    }

    /**
     * The project files title is a format string filled with the resolved project name.
     */
    private fun titleTextFor(source: ContextSource): CharSequence {
        if (source == ContextSource.PROJECT_FILES) {
            return getString(com.bytedance.trae.multilanguage.R.string.trae_input_context_project_files, resolvedProjectDisplayName())
        }
        return getString(titleFor(source))
    }

    /**
     * Uses the explicit non-blank name first, then a name derived from the request scope, then the
     * generic current-project string.
     */
    private fun resolvedProjectDisplayName(): String {
        projectDisplayName?.let { return it }

        val derivedDisplayName = projectFilesDisplayName(
            requestScope.deviceId,
            null,
            requestScope.workspaceFolder,
            requestScope.gitRepo,
        )
        return derivedDisplayName ?: getString(com.bytedance.trae.multilanguage.R.string.trae_input_context_current_project)
    }

    private fun emptyIconFor(source: ContextSource): Int {
        return when (source) {
            ContextSource.PLUGINS -> R.drawable.ic_input_context_plugin
            ContextSource.LIBRARY -> R.drawable.ic_input_context_library
            ContextSource.SKILLS -> R.drawable.ic_toolcall_skill
            else -> R.drawable.trae_ic_voice_history_empty_document
        }
    }

    /**
     * A non-blank query wins over the source: LIBRARY with "foo" gets its no-results text, while
     * LIBRARY with an empty query gets its empty title.
     */
    private fun emptyTitleFor(source: ContextSource, query: String): CharSequence {
        return when {
            query.isNotBlank() -> getString(source.emptySearchResultStringRes())
            source == ContextSource.PROJECT_FILES -> getString(com.bytedance.trae.multilanguage.R.string.trae_input_context_empty_project_files)
            source == ContextSource.LIBRARY -> getString(com.bytedance.trae.multilanguage.R.string.trae_input_context_library_empty_title)
            source == ContextSource.LARK_DOCS -> getString(com.bytedance.trae.multilanguage.R.string.trae_input_context_empty_lark_docs)
            source == ContextSource.LARK_CONTACTS -> getString(com.bytedance.trae.multilanguage.R.string.trae_input_context_empty_lark_contacts)
            source == ContextSource.SKILLS -> getString(R.string.trae_skills_empty)
            source == ContextSource.PLUGINS -> getString(com.bytedance.trae.multilanguage.R.string.trae_plugins_empty)
            else -> getString(com.bytedance.trae.multilanguage.R.string.trae_input_context_no_results)
        }
    }

    private fun emptySubtitleFor(source: ContextSource, query: String): CharSequence? {
        return if (shouldShowLibraryEmptySearchSuggestion(source, query)) {
            getString(com.bytedance.trae.multilanguage.R.string.trae_input_context_library_empty_subtitle)
        } else {
            null
        }
    }

    /**
     * PLUGINS and SKILLS share the generic no-results text.
     */
    private fun ContextSource.emptySearchResultStringRes(): Int {
        return when (this) {
            ContextSource.PROJECT_FILES -> com.bytedance.trae.multilanguage.R.string.trae_input_context_no_results_project_files
            ContextSource.LIBRARY -> com.bytedance.trae.multilanguage.R.string.trae_input_context_no_results_library
            ContextSource.LARK_DOCS -> com.bytedance.trae.multilanguage.R.string.trae_input_context_no_results_lark_docs
            ContextSource.LARK_CONTACTS -> com.bytedance.trae.multilanguage.R.string.trae_input_context_no_results_lark_contacts
            else -> com.bytedance.trae.multilanguage.R.string.trae_input_context_no_results
        }
    }

    /**
     * Every runtime except CODE is reported as WORK.
     */
    private fun ContextRuntime.analyticsChatMode(): SoloChatMode {
        return when (this) {
            ContextRuntime.CODE -> SoloChatMode.CODE
            else -> SoloChatMode.WORK
        }
    }

    /**
     * Exhaustive, so each source maps to exactly one analytics menu name.
     */
    private fun ContextSource.analyticsMenuName(): InputTracker.InputContextMenuName {
        return when (this) {
            ContextSource.PROJECT_FILES -> InputTracker.InputContextMenuName.CURRENT_FOLDER_FILES
            ContextSource.LIBRARY -> InputTracker.InputContextMenuName.TRAE_ARTIFACTS
            ContextSource.LARK_DOCS -> InputTracker.InputContextMenuName.LARK_DOCS
            ContextSource.LARK_CONTACTS -> InputTracker.InputContextMenuName.LARK_CONTACTS
            ContextSource.PLUGINS -> InputTracker.InputContextMenuName.PLUGIN
            ContextSource.SKILLS -> InputTracker.InputContextMenuName.SKILL
        }
    }
}
