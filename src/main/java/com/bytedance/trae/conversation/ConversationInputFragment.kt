/*
 * Holds the conversation's text field and decides when its send button may be pressed: the button
 * is on only while the text is not blank and no cloud code source recovery is pending, and that
 * rule is applied in the text watcher, once on view creation and again whenever the pending flag
 * changes. A send trims the text, gives it to the host activity, then empties the field and drops
 * the attachments. Chips, attachments and the payload are handled by inputContext, which is bound
 * to the views in onViewCreated; voice input is created there too and closed in onDestroyView. The
 * host must be a ConversationActivity, since both the send and currentMode cast to it.
 */
package com.bytedance.trae.conversation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import com.bytedance.trae.conversation.widget.ChatMode
import com.bytedance.trae.conversation.inputcontext.InputContextSelection

/** The conversation's input: a text field and its send button, enabled while the text is not blank. */
class ConversationInputFragment : Fragment() {
    /** What a send carries: the query (the JSON list of the input's parts), the plugins picked and the uploads' ids. */
    data class InputPayload(val query: String, val plugins: List<String>, val attachments: List<String> = emptyList())

    private lateinit var input: EditText
    private var voiceInput: ConversationInputVoice? = null
    /**
     * Read by the text watcher, so a pending recovery keeps the button off through any later
     * edits, not just at the moment it is set.
     */
    private var recoveryPending = false
    /**
     * Created with the fragment, but usable only after bind in onViewCreated has given it the
     * views.
     */
    private val inputContext = ConversationInputContext(this)

    val inputPayload: InputPayload
        get() = inputContext.payload()

    /**
     * The cast fails with a ClassCastException if the fragment is hosted by any other activity.
     */
    val currentMode: ChatMode
        get() = (activity as ConversationActivity).resolveCurrentChatMode()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.trae_fragment_conversation_input, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        input = view.findViewById(R.id.et_input)
        val send = view.findViewById<View>(R.id.btn_send)
        input.doAfterTextChanged { send.isEnabled = !recoveryPending && !it.isNullOrBlank() }
        // Applied only on first creation, so a recreated view keeps the text the field restores
        // for itself instead of getting the argument back.
        if (savedInstanceState == null) arguments?.getString(ARG_INITIAL_TEXT)?.let(input::setText)
        // Sets the starting state, because the watcher runs only when the text changes and an
        // empty field never changes it.
        send.isEnabled = !recoveryPending && input.text.isNotBlank()
        send.setOnClickListener {
            val text = input.text.toString().trim()
            // Whitespace-only text sends nothing, even though the button should already be off for
            // it.
            if (text.isEmpty()) return@setOnClickListener
            (activity as ConversationActivity).sendInputText(text)
            // Emptying the field fires the watcher, which turns the button off again.
            input.text = null
            inputContext.clearAttachments()
        }
        inputContext.bind(input, view.findViewById(R.id.btn_add_context), view.findViewById(R.id.ll_input_attachments))
        voiceInput = ConversationInputVoice(this, input, view.findViewById(R.id.btn_hold_to_talk))
        bindVoiceChat(view)
    }

    override fun onDestroyView() {
        // Removes the pending delayed stop and ends the session while the views still exist, so no
        // transcript is written into a discarded field.
        voiceInput?.close()
        voiceInput = null
        super.onDestroyView()
    }

    /** While a restored cloud code source is still being resolved, the send button stays off. */
    fun setTaskEnvironmentRecoveryPending(pending: Boolean) {
        recoveryPending = pending
        // Without a view only the flag is stored, and onViewCreated applies it later.
        view?.findViewById<View>(R.id.btn_send)?.isEnabled = !pending && input.text.isNotBlank()
    }

    /** Puts a pick (a skill, a plugin, a document) into the input as a chip at the cursor. */
    fun insertSelection(selection: InputContextSelection) = inputContext.insert(selection)

    fun setInputText(text: String) {
        input.setText(text)
        // Puts the caret after the new text instead of at the start.
        input.setSelection(input.text.length)
    }

    companion object {
        private const val ARG_INITIAL_TEXT = "initial_text"

        /**
         * A null initialText leaves a null argument, so nothing is put into the field.
         */
        fun newInstance(initialText: String?) = ConversationInputFragment().apply {
            arguments = bundleOf(ARG_INITIAL_TEXT to initialText)
        }
    }
}
