package com.bytedance.trae.conversation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.trae.conversation.chat.ChatMessageAdapter
import com.bytedance.trae.im.model.ParsedChatMessage
import com.bytedance.trae.im.service.Conversation
import kotlinx.coroutines.launch

/** The conversation's message list, kept at its newest message. */
class ConversationDetailFragment : Fragment() {
    private val viewModel: ConversationViewModel by activityViewModels()
    private val adapter = ChatMessageAdapter()
    private var conversation: Conversation? = null

    val messages: List<ParsedChatMessage>
        get() = adapter.messages

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.trae_fragment_conversation_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.rv_messages)
        list.layoutManager = LinearLayoutManager(requireContext()).apply { stackFromEnd = true }
        list.adapter = adapter
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.messages.collect { messages ->
                    adapter.submit(messages)
                    if (messages.isNotEmpty()) list.scrollToPosition(messages.size - 1)
                }
            }
        }
    }

    fun setConversation(conversation: Conversation) {
        this.conversation = conversation
    }
}
