package com.bytedance.trae.conversation.chat

import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.trae.conversation.R
import com.bytedance.trae.conversation.chat.block.renderer.MarkdownHelper
import com.bytedance.trae.im.model.ParsedChatMessage

/** The conversation's messages: the user's on the right as typed, the agent's replies as markdown. */
class ChatMessageAdapter : RecyclerView.Adapter<ChatMessageAdapter.MessageViewHolder>() {
    var messages: List<ParsedChatMessage> = emptyList()
        private set

    class MessageViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.trae_item_chat_message, parent, false),
    ) {
        val content: TextView = itemView.findViewById(R.id.tv_message_content)
    }

    fun submit(list: List<ParsedChatMessage>) {
        messages = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = messages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MessageViewHolder(parent)

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val message = messages[position]
        (holder.content.layoutParams as FrameLayout.LayoutParams).gravity =
            if (message.isAssistantMessage()) Gravity.START else Gravity.END
        val reply = message.taskContent
        if (reply != null) {
            MarkdownHelper.setMarkdownContent(holder.content, reply.text, message.status != "in_progress")
        } else {
            holder.content.text = message.content as? String
        }
    }
}
