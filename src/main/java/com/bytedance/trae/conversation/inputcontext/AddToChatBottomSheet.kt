/*
 * Shows a bottom sheet where the user picks a context source or a direct attachment action to add
 * to a chat. newInstance packs the runtime, allow flags, visible sources and project name into
 * fragment arguments, and onViewCreated reads them back to ask the view model for a model. That
 * model fills a row of direct-action buttons and a RecyclerView of source rows. A source click
 * sends OpenPicker through onIntent at once and then dismisses. A direct action holds its
 * LaunchAttachment until onDismiss runs. The show listener records the sheet's measured height,
 * which OpenPicker carries forward.
 */
package com.bytedance.trae.conversation.inputcontext

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.trae.common.widget.TraeTitleBar
import com.bytedance.trae.conversation.R
import com.bytedance.trae.conversation.tracker.InputTracker
import com.bytedance.trae.conversation.tracker.SoloChatMode
import com.bytedance.trae.kmp.inputcontext.data.AndroidInputContextData
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class AddToChatBottomSheet : BottomSheetDialogFragment() {
    /**
     * Set by the host. If it is null, clicks still dismiss the sheet but send nothing. Source
     * clicks read it at click time, and direct actions capture it when tapped.
     */
    var onIntent: ((InputContextRootIntent) -> Unit)? = null
    /**
     * Stays null until the posted show callback measures a positive height, so an early source
     * click sends null.
     */
    private var initialSheetHeightPx: Int? = null
    /**
     * Makes the menu-show event fire only once per fragment instance, even if the show listener
     * runs again.
     */
    private var hasTrackedMenuShow = false

    /**
     * Only direct-action clicks set this. It runs after the dialog has been dismissed instead of
     * before.
     */
    private var pendingDismissCallback: (() -> Unit)? = null

    private val viewModel: InputContextRootViewModel by viewModels {
        InputContextRootViewModel.Factory(
            dataClient = AndroidInputContextDataClientFactory.create(),
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate, so it always happens before onViewCreated builds the model from the
        // view model.
        AndroidInputContextData.ensureInstalled()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.dialog_input_context_root, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.setOnShowListener {
            val bottomSheet =
                dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
                    ?: return@setOnShowListener
            // Clears the container's default background so that only the inflated layout draws.
            bottomSheet.setBackground(ColorDrawable(Color.TRANSPARENT))
            if (!hasTrackedMenuShow) {
                hasTrackedMenuShow = true
                InputTracker.trackPlusMenuShow(
                    chatMode = analyticsChatMode(requireArguments()),
                )
            }
            // Posting waits until after layout, because measuredHeight is still 0 while the
            // listener runs.
            bottomSheet.post {
                initialSheetHeightPx = bottomSheet.measuredHeight
                    .takeIf { it > 0 }
                val behavior = BottomSheetBehavior.from(bottomSheet)
                // The peek height equals the full height, the sheet opens expanded and
                // skipCollapsed is set, so a downward drag hides the sheet instead of leaving it
                // half open.
                behavior.peekHeight = bottomSheet.measuredHeight
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.skipCollapsed = true
            }
        }
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The callback is cleared before it runs, so a repeated onDismiss cannot fire the same
        // intent twice.
        pendingDismissCallback?.also { callback ->
            pendingDismissCallback = null
            callback()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TraeTitleBar>(R.id.title_bar).setOnRightActionClickListener {
            dismiss()
        }
        // A missing runtime falls back to WORK. A stored name that matches no ContextRuntime
        // constant makes valueOf throw, because this line has no runCatching.
        val runtime = requireArguments()
            .getString(ARG_RUNTIME)
            ?.let(ContextRuntime::valueOf)
            ?: ContextRuntime.WORK
        // Unknown names are dropped, and only Android-owned sources are kept. The linked set keeps
        // the given order and removes duplicates, so ["X", "bogus", "X"] becomes {X} when X is
        // Android-owned.
        val visibleAndroidOwnedSources = requireArguments()
            .getStringArrayList(ARG_VISIBLE_ANDROID_OWNED_SOURCES)
            .orEmpty()
            .mapNotNull { rawSource ->
                runCatching { ContextSource.valueOf(rawSource) }.getOrNull()
            }
            .filterTo(linkedSetOf()) { it in ANDROID_OWNED_CONTEXT_SOURCES }
        // A missing or blank name falls back to the localized current-project label.
        val projectDisplayName = requireArguments()
            .getString(ARG_PROJECT_DISPLAY_NAME)
            ?.takeIf { it.isNotBlank() }
            ?: getString(com.bytedance.trae.multilanguage.R.string.trae_input_context_current_project)

        // These defaults match the short newInstance, where local files are allowed unless the
        // runtime is CODE and the other flags default to true. newInstance always writes the
        // flags, so the defaults matter only for arguments built some other way.
        val allowLocalFile =
            requireArguments().getBoolean(ARG_ALLOW_LOCAL_FILE, runtime != ContextRuntime.CODE)
        val allowProjectFiles = requireArguments().getBoolean(ARG_ALLOW_PROJECT_FILES, true)
        val allowArtifacts = requireArguments().getBoolean(ARG_ALLOW_ARTIFACTS, true)
        val allowLarkContacts = requireArguments().getBoolean(ARG_ALLOW_LARK_CONTACTS, true)
        // The model supplies both the direct actions and the source rows bound below.
        val model = viewModel.model(
            runtime = runtime,
            enabledSources = InputContextSourceRolloutPolicy.enabledSources,
            visibleAndroidOwnedSources = visibleAndroidOwnedSources,
            allowLocalFile = allowLocalFile,
            allowProjectFiles = allowProjectFiles,
            allowArtifacts = allowArtifacts,
            allowLarkContacts = allowLarkContacts,
        )
        bindDirectActions(
            container = view.findViewById(R.id.direct_action_container),
            actions = model.directActions,
        )

        // The intent is sent before dismiss() here, unlike direct actions, which wait for
        // onDismiss.
        val adapter = InputContextRootAdapter(
            projectDisplayName = projectDisplayName,
            onClick = { source ->
                InputTracker.trackPlusReferenceClick(
                    menuName = source.analyticsMenuName(),
                    chatMode = runtime.analyticsChatMode(),
                )
                onIntent?.invoke(
                    InputContextRootIntent.OpenPicker(
                        source = source,
                        initialSheetHeightPx = initialSheetHeightPx,
                    ),
                )
                dismiss()
            },
        )
        adapter.submitItems(model.sourceRows)
        view.findViewById<RecyclerView>(R.id.rv_sources).apply {
            layoutManager = LinearLayoutManager(requireContext())
            this.adapter = adapter
        }
    }

    /**
     * removeAllViews means repeated binding replaces the buttons instead of stacking new ones on
     * top of the old.
     */
    private fun bindDirectActions(
        container: LinearLayout,
        actions: List<InputContextDirectAction>,
    ) {
        container.removeAllViews()
        val gap = resources.getDimensionPixelSize(R.dimen.trae_input_context_root_gap)
        for ((index, action) in actions.withIndex()) {
            val view = layoutInflater.inflate(
                R.layout.item_input_context_root_direct_action,
                container,
                false,
            )
            // A width of 0 with weight 1 splits the row equally, so three actions get three equal
            // widths and two gaps.
            val params = LinearLayout.LayoutParams(
                0,
                resources.getDimensionPixelSize(R.dimen.trae_input_context_direct_action_height),
                1f,
            )
            // Only buttons after the first get a start margin, so no gap sits before the first
            // button.
            if (index > 0) {
                params.marginStart = gap
            }
            view.layoutParams = params

            // The first value is the icon drawable and the second is the title string resource.
            val presentation = action.directPresentation()
            view.findViewById<ImageView>(R.id.iv_direct_icon).setImageResource(presentation.first)
            view.findViewById<TextView>(R.id.tv_direct_title).setText(presentation.second)

            view.setOnClickListener {
                // 暂存回调，dismiss 完成后再触发。
                val callback = onIntent
                val intent = InputContextRootIntent.LaunchAttachment(action)
                // The lambda holds the onIntent value captured at tap time, so replacing onIntent
                // later does not change which callback receives this intent.
                pendingDismissCallback = { callback?.invoke(intent) }
                dismiss()
            }
            container.addView(view)
        }
    }

    /**
     * Because the when is exhaustive, adding a new action constant fails to compile until it gets
     * a presentation here.
     */
    private fun InputContextDirectAction.directPresentation(): Pair<Int, Int> {
        return when (this) {
            InputContextDirectAction.CAMERA -> R.drawable.ic_chat_attachment_camera to com.bytedance.trae.multilanguage.R.string.trae_attachment_camera
            InputContextDirectAction.PHOTOS -> R.drawable.ic_chat_attachment_photo to com.bytedance.trae.multilanguage.R.string.trae_attachment_photo
            InputContextDirectAction.LOCAL_FILE -> R.drawable.ic_chat_attachment_files to com.bytedance.trae.multilanguage.R.string.trae_attachment_files
        }
    }

    companion object {
        /**
         * These keys connect newInstance to the argument reads in onViewCreated and
         * analyticsChatMode, so every site must use the same constants.
         */
        private const val ARG_RUNTIME = "input_context_runtime"
        private const val ARG_PROJECT_DISPLAY_NAME = "input_context_project_display_name"
        private const val ARG_ALLOW_LOCAL_FILE = "input_context_allow_local_file"
        private const val ARG_ALLOW_PROJECT_FILES = "input_context_allow_project_files"
        private const val ARG_ALLOW_ARTIFACTS = "input_context_allow_artifacts"
        private const val ARG_ALLOW_LARK_CONTACTS = "input_context_allow_lark_contacts"
        private const val ARG_VISIBLE_ANDROID_OWNED_SOURCES = "input_context_visible_android_owned_sources"

        /**
         * This overload allows local files only outside the CODE runtime and enables the other
         * three sources.
         */
        fun newInstance(
            runtime: ContextRuntime,
            visibleAndroidOwnedSources: Set<ContextSource>,
            projectDisplayName: String? = null,
        ): AddToChatBottomSheet {
            return newInstance(
                runtime,
                visibleAndroidOwnedSources,
                projectDisplayName,
                runtime != ContextRuntime.CODE,
                true,
                true,
                true,
            )
        }

        fun newInstance(
            runtime: ContextRuntime,
            visibleAndroidOwnedSources: Set<ContextSource>,
            projectDisplayName: String?,
            allowLocalFile: Boolean,
            allowProjectFiles: Boolean,
            allowArtifacts: Boolean,
            allowLarkContacts: Boolean = true,
        ): AddToChatBottomSheet {
            // A blank project name is never stored, so the sheet shows its fallback label. Sources
            // are stored by enum name and parsed back with valueOf.
            return AddToChatBottomSheet().apply {
                arguments = Bundle().apply {
                    putString(ARG_RUNTIME, runtime.name)
                    putBoolean(ARG_ALLOW_LOCAL_FILE, allowLocalFile)
                    putBoolean(ARG_ALLOW_PROJECT_FILES, allowProjectFiles)
                    putBoolean(ARG_ALLOW_ARTIFACTS, allowArtifacts)
                    putBoolean(ARG_ALLOW_LARK_CONTACTS, allowLarkContacts)
                    projectDisplayName?.takeIf { it.isNotBlank() }?.let {
                        putString(ARG_PROJECT_DISPLAY_NAME, it)
                    }
                    putStringArrayList(
                        ARG_VISIBLE_ANDROID_OWNED_SOURCES,
                        ArrayList(visibleAndroidOwnedSources.map { it.name }),
                    )
                }
            }
        }
    }

    /**
     * Called from the show listener. A missing runtime is tracked as WORK.
     */
    private fun analyticsChatMode(bundle: Bundle): SoloChatMode {
        val runtime = bundle.getString(ARG_RUNTIME)?.let(ContextRuntime::valueOf)
        return runtime?.analyticsChatMode() ?: SoloChatMode.WORK
    }

    /**
     * Only CODE maps to the CODE chat mode, and every other runtime counts as WORK.
     */
    private fun ContextRuntime.analyticsChatMode(): SoloChatMode {
        return when (this) {
            ContextRuntime.CODE -> SoloChatMode.CODE
            else -> SoloChatMode.WORK
        }
    }

    /**
     * An exhaustive mapping, so every ContextSource constant must have a menu name for analytics.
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
