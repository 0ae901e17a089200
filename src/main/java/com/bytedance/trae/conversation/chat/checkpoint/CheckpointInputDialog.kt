/*
 * Shows a full-screen text-input fragment and returns what the user typed to a callback. show()
 * first removes any earlier instance with the same tag. It then creates a new fragment carrying
 * the initial text, the length limit and two callbacks, and adds it synchronously into the given
 * container. Once the view exists, a TextWatcher keeps the character counter and the confirm
 * button's enabled state and tint in step with the text. Back delivers null and confirm delivers
 * non-empty text. Either way the keyboard is hidden, the fragment removes itself, and the dismiss
 * callback runs; both callbacks are cleared once used, so repeated clicks do not call them again.
 */
package com.bytedance.trae.conversation.chat.checkpoint

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.bytedance.trae.conversation.R
import com.bytedance.trae.utils.logger.FLogger

class CheckpointInputDialog : Fragment() {

    private lateinit var btnBack: FrameLayout
    private lateinit var btnConfirm: FrameLayout
    private lateinit var etInput: EditText
    private lateinit var tvCharCount: TextView
    private lateinit var tvCharLimit: TextView
    private lateinit var ivConfirm: ImageView

    /**
     * Set only by show() before the fragment is added, so setupInput() can read it in
     * onViewCreated.
     */
    private var initialText: String = ""
    private var maxLength: Int = MAX_LENGTH
    /**
     * Receives null on back and the entered text on confirm.
     */
    private var onResult: ((String?) -> Unit)? = null
    
    /**
     * Public so show() can clear it on a stale instance and remove that instance without firing
     * its callback.
     */
    var onDismissAction: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.trae_dialog_checkpoint_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 使根View可点击，防止点击穿透
        view.isClickable = true
        view.isFocusable = true

        bindViews(view)
        setupInput()
        setupListeners()

        // 显示键盘
        etInput.post {
            etInput.requestFocus()
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(etInput, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    override fun onDestroyView() {
        // Runs before super so the EditText's window token can still be used to close the
        // keyboard.
        hideKeyboard()
        super.onDestroyView()
    }

    private fun bindViews(view: View) {
        btnBack = view.findViewById(R.id.btn_back)
        btnConfirm = view.findViewById(R.id.btn_confirm)
        ivConfirm = view.findViewById(R.id.iv_confirm)
        etInput = view.findViewById(R.id.et_input)
        tvCharCount = view.findViewById(R.id.tv_char_count)
        tvCharLimit = view.findViewById(R.id.tv_char_limit)
    }

    private fun setupInput() {
        tvCharLimit.text = maxLength.toString()
        // The filter caps typed and pasted text. With the limit at 500, pasting 600 characters
        // keeps only 500, so the counter never passes the limit label.
        etInput.filters = arrayOf(InputFilter.LengthFilter(maxLength))

        if (initialText.isNotEmpty()) {
            etInput.setText(initialText)
            etInput.setSelection(initialText.length)
        }

        // The watcher is added after the prefill, so this call sets the counter and button state
        // for the initial text.
        updateCharCount()

        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateCharCount()
            }
        })
    }

    private fun setupListeners() {
        btnBack.setOnClickListener {
            FLogger.i(CHECK_POINT_TAG, "[InputDialog] btnBack clicked, cancel input")
            hideKeyboard()
            deliverResult(null)
            dismiss()
        }

        btnConfirm.setOnClickListener {
            val text = etInput.text?.toString() ?: ""
            // An empty field does nothing: no result is delivered and the fragment stays open.
            if (text.isEmpty()) {
                return@setOnClickListener
            }
            FLogger.i(CHECK_POINT_TAG, "[InputDialog] btnConfirm clicked, text.length=${text.length}")
            hideKeyboard()
            deliverResult(text)
            dismiss()
        }
    }

    private fun updateCharCount() {
        val count = etInput.text?.length ?: 0
        tvCharCount.text = count.toString()

        // For example, a count of 0 disables the button and tints its icon with the disabled
        // colour, while 1 or more enables it.
        val hasText = count > 0
        updateConfirmButtonState(hasText)
    }

    private fun updateConfirmButtonState(hasText: Boolean) {
        btnConfirm.isEnabled = hasText
        btnConfirm.isClickable = hasText

        val colorRes = if (hasText) {
            R.color.trae_checkpoint_text_primary
        } else {
            R.color.trae_checkpoint_icon_disabled
        }
        ivConfirm.imageTintList = ColorStateList.valueOf(
            ContextCompat.getColor(requireContext(), colorRes)
        )
    }

    private fun deliverResult(result: String?) {
        onResult?.invoke(result)
        // Clearing the callback means any later call delivers nothing.
        onResult = null
    }

    private fun dismiss() {
        FLogger.i(CHECK_POINT_TAG, "[InputDialog] dismiss")
        // The action is taken and cleared before removal so that a second dismiss cannot run it
        // again. It runs after the synchronous remove, so the callback sees the fragment already
        // gone.
        val action = onDismissAction
        onDismissAction = null
        parentFragmentManager.beginTransaction()
            .remove(this)
            .commitNowAllowingStateLoss()
        action?.invoke()
    }

    private fun hideKeyboard() {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            ?: return
        // Uses the EditText's token if it is bound and attached, else the focused view's, else the
        // decor view's. With no context or no token, nothing happens.
        val token = when {
            this::etInput.isInitialized -> etInput.windowToken
            else -> null
        } ?: activity?.currentFocus?.windowToken
        ?: activity?.window?.decorView?.windowToken
        ?: return
        imm.hideSoftInputFromWindow(token, 0)
    }

    companion object {
        /**
         * Fragment tag that show() uses to find and replace a previous instance.
         */
        private const val TAG = "CheckpointInputDialog"
        private const val CHECK_POINT_TAG = "CheckPointDialog"
        private const val MAX_LENGTH = 500

        fun show(
            fragmentManager: FragmentManager,
            containerId: Int,
            initialText: String = "",
            maxLength: Int = MAX_LENGTH,
            onResult: (String?) -> Unit,
            onDismiss: (() -> Unit)? = null
        ): CheckpointInputDialog {
            FLogger.i(CHECK_POINT_TAG, "[InputDialog] show: containerId=$containerId, initialText.length=${initialText.length}, maxLength=$maxLength")

            // 清理可能残留的旧 fragment（静默移除，不触发 onDismiss）
            val existing = fragmentManager.findFragmentByTag(TAG) as? CheckpointInputDialog
            if (existing != null) {
                FLogger.i(CHECK_POINT_TAG, "[InputDialog] show: removing existing input dialog")
                // The old instance is removed without running its dismiss callback or delivering a
                // result.
                existing.onDismissAction = null
                fragmentManager.beginTransaction()
                    .remove(existing)
                    .commitNowAllowingStateLoss()
            }

            // Fields are set before the add, so onViewCreated sees them.
            val dialog = CheckpointInputDialog().apply {
                this.initialText = initialText
                this.maxLength = maxLength
                this.onResult = onResult
                this.onDismissAction = onDismiss
            }
            // 使用指定 containerId 添加
            fragmentManager.beginTransaction()
                .add(containerId, dialog, TAG)
                .commitNowAllowingStateLoss()
            // The returned fragment is already attached, because the add was committed
            // synchronously.
            return dialog
        }
    }
}
