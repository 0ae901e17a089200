/*
 * Builds a schedule confirmation form for a checkpoint dialog and turns the user's choice into a
 * confirm or skip submission. createContentView assembles two selectable rows, a reason field that
 * is added on demand, and a cancel/confirm footer. It stores a State object as the container's
 * tag, and bindAsyncActions and handleHostBackPress read that tag back, so they work only on a
 * view this class created. State is the one shared record of the views, the current Selection and
 * whether a submission is pending, and every enablement change goes through it. submit disables
 * the actions and shows a spinner until the host's callback reports Accepted or Failed.
 */
package com.bytedance.trae.conversation.chat.checkpoint.creators

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat
import com.bytedance.trae.common.widget.CustomToast
import com.bytedance.trae.conversation.R
import com.bytedance.trae.conversation.chat.checkpoint.CheckpointSubmissionResult
import com.bytedance.trae.conversation.chat.checkpoint.ICheckpointDialogCreator
import com.bytedance.trae.im.model.ConfirmInfo
import com.bytedance.trae.im.model.ParsedToolCallInfo
import com.bytedance.trae.utils.logger.FLogger
import com.google.gson.Gson
import com.bytedance.trae.common_ui.R as CommonR

/**
 * Uses its own footer controls: hideDefaultButtons returns true, and the cancel and confirm
 * buttons built in createContentView replace the host's buttons.
 */
class ScheduleDialogCreator : ICheckpointDialogCreator {

    /**
     * The option the user has picked. NONE is the starting value and is submitted as a confirm,
     * the same as DIRECT.
     */
    private enum class Selection {
        NONE,
        DIRECT,
        CHANGES
    }

    /**
     * Stored as a tag on the confirm button so that its enablement and spinner can be reached from
     * the button view alone.
     */
    private data class LoadingButtonState(
        val label: TextView,
        val progress: ImageView
    )

    /**
     * Mutable state shared by all listeners of one content view. The view references stay null
     * until createContentView fills them, so every access is null-safe. submitting blocks a second
     * submit while a host callback is pending, and submissionAttempt counts started submissions,
     * not successful ones.
     */
    private data class State(
        val action: String?,
        val toolCallId: String?,
        var directView: View? = null,
        var changesView: View? = null,
        var directCheckView: View? = null,
        var changesCheckView: View? = null,
        var inputView: EditText? = null,
        var cancelView: View? = null,
        var confirmView: View? = null,
        var selection: Selection = Selection.NONE,
        var submissionAttempt: Int = 0,
        var submitting: Boolean = false
    ) {
        /**
         * Reads the live field text on each access, e.g. "  move to Monday " yields "move to
         * Monday". A missing field yields an empty string.
         */
        val trimmedReason: String
            get() = inputView?.text?.toString()?.trim().orEmpty()

        // Asking for changes requires a non-empty reason.
        private val canSubmitSelection: Boolean
            get() = selection != Selection.CHANGES || trimmedReason.isNotEmpty()

        /**
         * The single path for changing the choice: it moves the checkmark, recomputes confirm
         * enablement and logs only real changes. The focus and text listeners call it on every
         * event, so repeated CHANGES calls only refresh the button. For example, typing a first
         * character turns confirm on and deleting it turns confirm off again.
         */
        fun setSelection(newSelection: Selection, source: String) {
            val previousSelection = selection
            selection = newSelection
            directCheckView?.isVisible = newSelection == Selection.DIRECT
            changesCheckView?.isVisible = newSelection == Selection.CHANGES
            if (newSelection == Selection.DIRECT) {
                // Takes focus away from the reason field. The field's focus listener reacts only
                // to gaining focus, so this does not switch the selection back to CHANGES.
                inputView?.clearFocus()
            }
            // Keeps confirm disabled while a submission is pending, even if the choice changes.
            updateConfirmEnabled(!submitting && canSubmitSelection)
            if (previousSelection != newSelection) {
                log(
                    event = "selection_changed",
                    source = source,
                    previousSelection = previousSelection
                )
            }
        }

        /**
         * Writes one info line with every field in key=value form, using nil for missing values.
         * submitting and the reason fields are read at call time, so the line reflects the moment
         * of the event.
         */
        fun log(
            event: String,
            source: String? = null,
            previousSelection: Selection? = null,
            decision: String? = null,
            attempt: Int? = null,
            result: String? = null
        ) {
            FLogger.i(
                LOG_TAG,
                buildString {
                    append("[ScheduleConfirm] event=")
                    append(event)
                    append(" source=")
                    append(source ?: "nil")
                    append(" toolCallId=")
                    append(toolCallId ?: "nil")
                    append(" selection=")
                    // Enum names are lowercased, so CHANGES is logged as selection=changes.
                    append(selection.name.lowercase())
                    append(" previousSelection=")
                    append(previousSelection?.name?.lowercase() ?: "nil")
                    append(" decision=")
                    append(decision ?: "nil")
                    append(" attempt=")
                    append(attempt ?: "nil")
                    append(" result=")
                    append(result ?: "nil")
                    append(" submitting=")
                    append(submitting)
                    append(" reasonVisible=")
                    append(inputView?.isVisible == true)
                    append(" reasonFocused=")
                    append(inputView?.hasFocus() == true)
                    append(" reasonLength=")
                    append(inputView?.text?.length ?: 0)
                }
            )
        }

        /**
         * Enables both the button layout, whose StateListDrawable background follows the flag, and
         * the inner label, whose color list switches to the disabled text color when the label is
         * disabled.
         */
        private fun updateConfirmEnabled(enabled: Boolean) {
            confirmView?.isEnabled = enabled
            (confirmView?.getTag(R.id.schedule_submit_loading) as? LoadingButtonState)
                ?.label
                ?.isEnabled = enabled
        }

        /**
         * Cancel and the two rows follow the flag directly. Confirm also needs a submittable
         * selection.
         */
        fun setActionsEnabled(enabled: Boolean) {
            listOf(directView, changesView, cancelView).forEach { view -> view?.isEnabled = enabled }
            updateConfirmEnabled(enabled && canSubmitSelection)
        }

        /**
         * Enablement and spinner visibility are set first, so they still apply when the progress
         * drawable is not an AnimationDrawable and the method returns early.
         */
        fun setLoading(loading: Boolean) {
            setActionsEnabled(!loading)
            val loadingState = confirmView?.getTag(R.id.schedule_submit_loading) as? LoadingButtonState
            loadingState?.progress?.isVisible = loading
            val animation = loadingState?.progress?.drawable as? AnimationDrawable ?: return
            if (loading) {
                animation.start()
            } else {
                animation.stop()
            }
        }
    }

    /**
     * Any action other than the exact string update gets the create title, and that includes a
     * missing param.
     */
    override fun getTitle(context: Context, toolCallInfo: ParsedToolCallInfo): String {
        val action = toolCallInfo.params?.get("action")?.asString
        return context.getString(
            if (action == "update") {
                R.string.trae_schedule_confirm_update_title
            } else {
                R.string.trae_schedule_confirm_create_title
            }
        )
    }

    /**
     * Empty because hideDefaultButtons returns true and the footer built in createContentView
     * supplies the buttons.
     */
    override fun getSecondaryButtonText(context: Context): String = ""

    override fun getPrimaryButtonText(context: Context): String = ""

    override fun hideDefaultButtons(): Boolean = true

    /**
     * Builds the views, records them in a new State and stores that State as the container tag for
     * later lookup. Listeners that touch only local state are set here. Confirm, cancel and the
     * direct row get their listeners in bindAsyncActions.
     */
    override fun createContentView(
        context: Context,
        toolCallInfo: ParsedToolCallInfo,
        confirmInfo: ConfirmInfo?
    ): View {
        val action = toolCallInfo.params?.get("action")?.asString
        val state = State(action = action, toolCallId = toolCallInfo.id)
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            tag = state
        }
        // The wording of the direct option depends on action, the same way the title does.
        val directView = option(context, if (action == "update") R.string.trae_schedule_confirm_now else R.string.trae_schedule_create_now)
        val directCheck = checkmark(context).apply { isVisible = false }
        val directRow = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            // A width of zero with weight 1 lets the label take all the space left after the 20dp
            // checkmark.
            addView(directView, LinearLayout.LayoutParams(0, dp(context, 54), 1f))
            addView(directCheck, LinearLayout.LayoutParams(dp(context, 20), dp(context, 20)))
        }
        val changesLabel = option(context, R.string.trae_schedule_make_changes)
        val changesCheck = checkmark(context).apply { isVisible = false }
        val changesRow = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            addView(changesLabel, LinearLayout.LayoutParams(0, dp(context, 54), 1f))
            addView(changesCheck, LinearLayout.LayoutParams(dp(context, 20), dp(context, 20)))
        }
        // Created detached and hidden. It joins the changes row only on the first click of that
        // row.
        val reasonInput = EditText(context).apply {
            id = R.id.et_custom_answer
            hint = context.getString(R.string.trae_schedule_input_hint)
            // Caps input at MAX_REASON_LENGTH, so at most 500 characters can reach the reason
            // param.
            filters = arrayOf(InputFilter.LengthFilter(MAX_REASON_LENGTH))
            setSingleLine(true)
            isVisible = false
            setTextColor(ContextCompat.getColor(context, CommonR.color.trae_text_text_default))
            setHintTextColor(ContextCompat.getColor(context, CommonR.color.trae_text_text_disabled))
            setBackgroundColor(Color.TRANSPARENT)
            setPadding(0, 0, 0, 0)
            TextViewCompat.setTextAppearance(this, CommonR.style.Trae_Text_Body_Sm_Regular)
        }

        val footer = LinearLayout(context).apply {
            // No orientation is set, so the layout uses the horizontal default and the buttons sit
            // side by side at the end.
            gravity = Gravity.END
        }
        val cancel = button(context, R.string.trae_schedule_cancel, false)
        val confirm = loadingButton(context, R.string.trae_schedule_confirm)
        footer.addView(cancel)
        footer.addView(
            confirm,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp(context, 36)).apply {
                marginStart = dp(context, 8)
            }
        )

        container.addView(directRow)
        container.addView(divider(context))
        container.addView(changesRow)
        container.addView(divider(context))
        container.addView(footer, marginTop(context, 16))
        // State receives the row rather than the label, so enabling and click handling cover the
        // whole row.
        state.directView = directRow
        state.changesView = changesRow
        state.inputView = reasonInput
        state.directCheckView = directCheck
        state.changesCheckView = changesCheck
        state.cancelView = cancel
        state.confirmView = confirm

        // Selection is set to CHANGES before the field is inserted and focused. When the field's
        // focus listener then runs, CHANGES is already set, so no change is logged.
        changesRow.setOnClickListener {
            state.setSelection(Selection.CHANGES, "changes_click")
            // The reason input is inserted next to the label on first use.
            if (reasonInput.parent == null) {
                // The label shrinks to the width of its text so that the inserted field, with
                // weight 1, takes the remaining space.
                changesLabel.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    dp(context, 54)
                )
                // Index 1 places the field between the label and the checkmark.
                changesRow.addView(
                    reasonInput,
                    1,
                    LinearLayout.LayoutParams(0, dp(context, 54), 1f).apply {
                        marginStart = dp(context, 6)
                    }
                )
                reasonInput.isVisible = true
            }
            // Runs on every click, not only the first, so tapping the row again refocuses the
            // field and asks for the keyboard.
            reasonInput.requestFocus()
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.showSoftInput(reasonInput, InputMethodManager.SHOW_IMPLICIT)
        }
        // Only gaining focus selects CHANGES. Losing focus, as happens when direct is picked,
        // leaves the selection alone.
        reasonInput.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                state.log("reason_focus")
                state.setSelection(Selection.CHANGES, "reason_focus")
            }
        }
        // Each edit selects CHANGES again, which recomputes confirm enablement from the new
        // trimmed text.
        reasonInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                state.setSelection(Selection.CHANGES, "reason_changed")
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })
        // Confirm starts enabled because the initial NONE selection can be submitted and is sent
        // as a confirm.
        confirm.isEnabled = true
        (confirm.getTag(R.id.schedule_submit_loading) as? LoadingButtonState)
            ?.label
            ?.isEnabled = true
        return container
    }

    /**
     * Returns false when contentView carries no State tag, that is, when it was not built by
     * createContentView. Otherwise it wires the actions and returns true.
     */
    override fun bindAsyncActions(
        contentView: View,
        onConfirm: ((CheckpointSubmissionResult) -> Unit) -> Unit,
        onSkip: ((CheckpointSubmissionResult) -> Unit) -> Unit,
        onConfirmWithParams: (String?, ((CheckpointSubmissionResult) -> Unit)) -> Unit,
        onSkipWithParams: (String?, ((CheckpointSubmissionResult) -> Unit)) -> Unit,
    ): Boolean {
        val state = contentView.tag as? State ?: return false
        state.directView?.setOnClickListener {
            state.log("direct_click")
            state.setSelection(Selection.DIRECT, "direct_click")
        }
        state.confirmView?.setOnClickListener {
            state.log("footer_confirm_click")
            // CHANGES sends a skip with the reason. NONE and DIRECT send a plain confirm.
            when (state.selection) {
                Selection.CHANGES -> {
                    val reason = state.trimmedReason
                    // Does nothing when the trimmed reason is empty, which matches
                    // canSubmitSelection disabling confirm in the same case.
                    if (reason.isBlank()) return@setOnClickListener
                    // Encodes the reason as a JSON object, so a reason of move to Monday becomes
                    // {"reason":"move to Monday"}.
                    val params = Gson().toJson(mapOf("reason" to reason))
                    submit(contentView, state, "skip") { onSkipWithParams(params, it) }
                }

                Selection.NONE, Selection.DIRECT -> submit(contentView, state, "confirm", onConfirm)
            }
        }
        state.cancelView?.setOnClickListener {
            state.log("cancel_click")
            // Cancel also goes through submit, so it is blocked while another submission is
            // pending and it shows the spinner on confirm.
            submit(contentView, state, "skip", onSkip)
        }
        return true
    }

    /**
     * Consumes the back press only to dismiss the keyboard. With no root insets or no visible IME
     * it returns false, and the host handles back as usual.
     */
    override fun handleHostBackPress(contentView: View): Boolean {
        val state = contentView.tag as? State ?: return false
        // The let block yields Unit when it does not return, so the elvis fallback fires only when
        // no insets are available.
        ViewCompat.getRootWindowInsets(contentView)?.let { insets ->
            if (!insets.isVisible(WindowInsetsCompat.Type.ime())) return false
        } ?: return false
        state.inputView?.clearFocus()
        (contentView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(contentView.windowToken, 0)
        return true
    }

    /**
     * Runs one submission: it rejects re-entry, hides the keyboard, enters the loading state, then
     * passes action a callback that receives the outcome.
     */
    private fun submit(
        contentView: View,
        state: State,
        decision: String,
        action: (((CheckpointSubmissionResult) -> Unit) -> Unit)
    ) {
        if (state.submitting) {
            state.log("submit_blocked", decision = decision)
            return
        }
        // Attempt numbers keep rising across retries. For example, if attempt 1 fails and the user
        // submits again, the log shows attempt=2.
        state.submissionAttempt += 1
        val attempt = state.submissionAttempt
        state.inputView?.let { input ->
            input.clearFocus()
            (input.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.hideSoftInputFromWindow(input.windowToken, 0)
        }
        // submitting is set before the buttons are disabled. Any later setSelection call checks it
        // and keeps confirm off until the callback runs.
        state.submitting = true
        state.setLoading(true)
        state.log("submit_start", decision = decision, attempt = attempt)
        // The callback clears submitting for every result. Only Failed restores the buttons and
        // stops the spinner, so after Accepted the form keeps its loading look.
        action { result ->
            state.submitting = false
            when (result) {
                CheckpointSubmissionResult.Accepted -> state.log(
                    "submit_result",
                    decision = decision,
                    attempt = attempt,
                    result = "success"
                )

                is CheckpointSubmissionResult.Failed -> {
                    // Re-enables the actions and stops the spinner. A toast then reports the
                    // failure, and the user can submit again.
                    state.setLoading(false)
                    state.log(
                        "submit_result",
                        decision = decision,
                        attempt = attempt,
                        result = "failure"
                    )
                    CustomToast.showShort(contentView.context, R.string.trae_schedule_submit_failed)
                }
            }
        }
    }

    /**
     * Label for a selectable row. Its 54dp height matches the row layout params the caller passes.
     */
    private fun option(context: Context, stringRes: Int): TextView = TextView(context).apply {
        text = context.getString(stringRes)
        gravity = Gravity.CENTER_VERTICAL
        setPadding(0, 0, dp(context, 16), 0)
        setBackgroundColor(Color.TRANSPARENT)
        TextViewCompat.setTextAppearance(this, CommonR.style.Trae_Text_Body_Sm_Regular)
        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        layoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(context, 54)
            )
    }

    /**
     * Checkmark icon, tinted with the default icon color. The caller controls its visibility.
     */
    private fun checkmark(context: Context): ImageView = ImageView(context).apply {
        setImageResource(CommonR.drawable.trae_ic_checkmark)
        imageTintList = ColorStateList.valueOf(
            ContextCompat.getColor(context, CommonR.color.trae_icon_icon_default)
        )
    }

    /**
     * primary chooses between the state-aware filled background with accent text and the secondary
     * drawable with default text.
     */
    private fun button(context: Context, stringRes: Int, primary: Boolean): TextView = TextView(context).apply {
        text = context.getString(stringRes)
        gravity = Gravity.CENTER
        setPadding(dp(context, 20), 0, dp(context, 20), 0)
        background = if (primary) {
            primaryButtonBackground(context)
        } else {
            ContextCompat.getDrawable(context, R.drawable.trae_bg_checkpoint_btn_secondary)
        }
        TextViewCompat.setTextAppearance(this, CommonR.style.Trae_Text_Body_Md_Strong)
        setTextColor(
            ContextCompat.getColor(
                context,
                if (primary) CommonR.color.trae_text_text_onaccent else CommonR.color.trae_text_text_default
            )
        )
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp(context, 36))
    }

    /**
     * Builds the confirm button as a horizontal layout holding the label and a hidden 16dp
     * spinner. Both are reachable through the LoadingButtonState tag.
     */
    private fun loadingButton(context: Context, stringRes: Int): LinearLayout {
        val label = TextView(context).apply {
            text = context.getString(stringRes)
            gravity = Gravity.CENTER
            TextViewCompat.setTextAppearance(this, CommonR.style.Trae_Text_Body_Md_Strong)
            setTextColor(
                ColorStateList(
                    arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()),
                    intArrayOf(
                        ContextCompat.getColor(context, CommonR.color.trae_text_text_disabled),
                        ContextCompat.getColor(context, CommonR.color.trae_text_text_onaccent)
                    )
                )
            )
        }
        val progress = ImageView(context).apply {
            id = R.id.schedule_submit_loading
            setImageResource(R.drawable.status_loading_anim)
            imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(context, CommonR.color.trae_icon_icon_default)
            )
            isVisible = false
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            setPadding(dp(context, 20), 0, dp(context, 20), 0)
            background = primaryButtonBackground(context)
            addView(label, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ))
            addView(
                progress,
                LinearLayout.LayoutParams(dp(context, 16), dp(context, 16)).apply {
                    marginStart = dp(context, 4)
                }
            )
            // The same id serves as the progress view's id and as this tag key. State reads the
            // tag to reach the label and the spinner.
            setTag(R.id.schedule_submit_loading, LoadingButtonState(label, progress))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                dp(context, 36)
            )
        }
    }

    /**
     * The disabled shape is listed first because the first match wins. The empty state set matches
     * every other state.
     */
    private fun primaryButtonBackground(context: Context): StateListDrawable {
        return StateListDrawable().apply {
            addState(
                intArrayOf(-android.R.attr.state_enabled),
                primaryButtonShape(context, CommonR.color.trae_bg_bg_invert_disabled)
            )
            addState(intArrayOf(), primaryButtonShape(context, CommonR.color.trae_bg_bg_invert))
        }
    }

    private fun primaryButtonShape(context: Context, colorRes: Int): GradientDrawable {
        return GradientDrawable().apply {
            cornerRadius = dp(context, 10).toFloat()
            setColor(ContextCompat.getColor(context, colorRes))
        }
    }

    private fun marginTop(context: Context, value: Int): LinearLayout.LayoutParams =
        LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin = dp(context, value)
        }

    private fun divider(context: Context): View = View(context).apply {
        setBackgroundColor(ContextCompat.getColor(context, CommonR.color.trae_border_border_neutral_l1))
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            dp(context, 1)
        )
    }

    /**
     * Converts dp to pixels, truncating the result. For example, 54dp at density 2.75 gives 148.5,
     * which becomes 148.
     */
    private fun dp(context: Context, value: Int): Int {
        return (value * context.resources.displayMetrics.density).toInt()
    }

    companion object {
        private const val LOG_TAG = "CheckPointDialog"
        /**
         * Used by the input filter, so a reason longer than this cannot be typed or pasted in
         * full.
         */
        const val MAX_REASON_LENGTH = 500
    }
}
