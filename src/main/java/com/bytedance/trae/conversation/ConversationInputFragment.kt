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
import com.bytedance.trae.im.model.MessagePart
import com.google.gson.Gson

/** The conversation's input: a text field and its send button, enabled while the text is not blank. */
class ConversationInputFragment : Fragment() {
    /** What a send carries: the query (the JSON list of the input's parts) and the plugins picked. */
    data class InputPayload(val query: String, val plugins: List<String>)

    private lateinit var input: EditText
    private var voiceInput: ConversationInputVoice? = null

    val inputPayload: InputPayload
        get() = InputPayload(Gson().toJson(listOf(MessagePart(type = "text", text = input.text.toString().trim()))), emptyList())

    val currentMode: ChatMode
        get() = (activity as ConversationActivity).resolveCurrentChatMode()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.trae_fragment_conversation_input, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        input = view.findViewById(R.id.et_input)
        val send = view.findViewById<View>(R.id.btn_send)
        input.doAfterTextChanged { send.isEnabled = !it.isNullOrBlank() }
        if (savedInstanceState == null) arguments?.getString(ARG_INITIAL_TEXT)?.let(input::setText)
        send.isEnabled = input.text.isNotBlank()
        send.setOnClickListener {
            val text = input.text.toString().trim()
            if (text.isEmpty()) return@setOnClickListener
            (activity as ConversationActivity).sendInputText(text)
            input.text = null
        }
        voiceInput = ConversationInputVoice(this, input, view.findViewById(R.id.btn_hold_to_talk))
        bindVoiceChat(view)
    }

    override fun onDestroyView() {
        voiceInput?.close()
        voiceInput = null
        super.onDestroyView()
    }

    /** While a restored cloud code source is still being resolved, the send button stays off. */
    fun setTaskEnvironmentRecoveryPending(pending: Boolean) {
        view?.findViewById<View>(R.id.btn_send)?.isEnabled = !pending && input.text.isNotBlank()
    }

    /** Puts a picked skill's or plugin's reference into the input at the cursor. */
    fun insertReference(text: String) {
        input.text.insert(input.selectionStart.coerceAtLeast(0), text)
    }

    fun setInputText(text: String) {
        input.setText(text)
        input.setSelection(input.text.length)
    }

    companion object {
        private const val ARG_INITIAL_TEXT = "initial_text"

        fun newInstance(initialText: String?) = ConversationInputFragment().apply {
            arguments = bundleOf(ARG_INITIAL_TEXT to initialText)
        }
    }
}
