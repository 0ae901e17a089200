package com.bytedance.trae.conversation.chat

import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.trae.conversation.R
import com.bytedance.trae.conversation.chat.block.renderer.MarkdownHelper
import com.bytedance.trae.conversation.chat.share.ShareSelectState
import com.bytedance.trae.conversation.querysuggest.QuerySuggestViewHolder
import com.bytedance.trae.im.model.ParsedChatMessage

/**
 * The conversation's messages: the user's on the right as typed, the agent's replies as markdown;
 * below them the suggested follow-up queries, a tap on one goes to [onSuggestClick].
 */
class ChatMessageAdapter(private val onSuggestClick: (String) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var messages: List<ParsedChatMessage> = emptyList()
        private set
    private var suggestions: List<String> = emptyList()
    /** Share mode: a tap toggles a message's turn, a long press outside it opens it. */
    var shareSelectState = ShareSelectState()
        private set
    var onShareEntry: ((ParsedChatMessage) -> Unit)? = null
    var onShareToggle: ((ParsedChatMessage) -> Unit)? = null

    class MessageViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.trae_item_chat_message, parent, false),
    ) {
        val content: TextView = itemView.findViewById(R.id.tv_message_content)
    }

    fun submit(list: List<ParsedChatMessage>) {
        messages = list
        notifyDataSetChanged()
    }

    fun updateShareSelectState(state: ShareSelectState) {
        shareSelectState = state
        notifyDataSetChanged()
    }

    fun submitSuggestions(list: List<String>) {
        suggestions = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = messages.size + if (suggestions.isEmpty()) 0 else 1

    override fun getItemViewType(position: Int): Int = if (position < messages.size) TYPE_MESSAGE else TYPE_SUGGESTIONS

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_MESSAGE) MessageViewHolder(parent) else QuerySuggestViewHolder.create(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is QuerySuggestViewHolder) {
            holder.onSuggestClick = onSuggestClick
            holder.bind(suggestions)
            return
        }
        holder as MessageViewHolder
        val message = messages[position]
        holder.itemView.setOnClickListener { if (shareSelectState.isActive) onShareToggle?.invoke(message) }
        holder.itemView.setOnLongClickListener { if (!shareSelectState.isActive) onShareEntry?.invoke(message); true }
        (holder.content.layoutParams as FrameLayout.LayoutParams).gravity =
            if (message.isAssistantMessage()) Gravity.START else Gravity.END
        val reply = message.taskContent
        if (reply != null) {
            MarkdownHelper.setMarkdownContent(holder.content, reply.text, message.status != "in_progress")
        } else {
            holder.content.text = message.content as? String
        }
    }

    private companion object {
        const val TYPE_MESSAGE = 0
        const val TYPE_SUGGESTIONS = 1
    }
}
