/*
 * Shows the conversation's messages in a list that stacks from the bottom, fed from the shared
 * view model's message flow while the view is started. Each emission updates the adapter, hides
 * the new-conversation showcase once any message exists, scrolls to the last message and starts
 * loading user images not yet requested. Clicks on suggestions, scheduled tasks, showcase items
 * and share entries go to the hosting ConversationActivity; share toggles go straight to the view
 * model.
 */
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
import com.bytedance.trae.conversation.chat.block.AgentContentBlock
import com.bytedance.trae.conversation.chat.share.ShareImageGenerator
import com.bytedance.trae.conversation.chat.share.ShareSelectItemDecoration
import com.bytedance.trae.conversation.chat.viewholder.previewImageItemFromData
import com.bytedance.trae.conversation.databinding.TraeLayoutTaskTemplatesBinding
import com.bytedance.trae.conversation.widget.ShowcaseItem
import com.bytedance.trae.conversation.widget.ShowcaseItemAdapter
import com.bytedance.trae.im.model.ParsedChatMessage
import com.bytedance.trae.im.service.Conversation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The conversation's message list, kept at its newest message. */
class ConversationDetailFragment : Fragment() {
    /**
     * Shared with the activity, so this list and the activity's share code read the same messages
     * and share state.
     */
    private val viewModel: ConversationViewModel by activityViewModels()
    /**
     * Each callback looks the activity up at click time and does nothing when no
     * ConversationActivity hosts the fragment.
     */
    private val adapter = ChatMessageAdapter(
        onSuggestClick = { (activity as? ConversationActivity)?.sendSuggestion(it) },
        onScheduledTaskClick = { (activity as? ConversationActivity)?.openScheduledTask(it) },
    )
    private var conversation: Conversation? = null
    /** The user images' source ids whose load has started, so each loads once. */
    private val requestedImages = mutableSetOf<String>()

    val messages: List<ParsedChatMessage>
        get() = adapter.messages

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.trae_fragment_conversation_detail, container, false)

    private val showcaseAdapter = ShowcaseItemAdapter { (activity as? ConversationActivity)?.onShowcaseItemClick(it) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        TraeLayoutTaskTemplatesBinding.bind(view.findViewById(R.id.rv_task_templates)).rvTaskTemplates.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = showcaseAdapter
        }
        val list = view.findViewById<RecyclerView>(R.id.rv_messages)
        // stackFromEnd keeps a short list against the bottom, next to the input.
        list.layoutManager = LinearLayoutManager(requireContext()).apply { stackFromEnd = true }
        list.adapter = adapter
        list.addItemDecoration(ShareSelectItemDecoration())
        adapter.onShareEntry = { (activity as? ConversationActivity)?.onShareEntry(it) }
        adapter.onShareToggle = { viewModel.toggleShareTurn(it.messageId) }
        // Read once here; a provider set on the activity later is not picked up.
        adapter.promotionCardProvider = (activity as? ConversationActivity)?.promotionCardProvider
        adapter.linkPreviewContext = {
            viewModel.conversation.value?.let { AgentContentBlock.MarkdownLinkPreviewContext(it.cliConversationId, it.displayEnvironment) }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and starts again on the next start.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.messages.collect { messages ->
                    adapter.submit(messages)
                    loadUserImages(messages)
                    if (messages.isNotEmpty()) view.findViewById<View>(R.id.rv_task_templates).visibility = View.GONE
                    // Runs on every emission, so any update to the messages returns the list to
                    // the newest one.
                    if (messages.isNotEmpty()) list.scrollToPosition(messages.size - 1)
                }
            }
        }
    }

    /** The messages' user images not asked for yet, loaded as the long image loads them, then shown. */
    private fun loadUserImages(messages: List<ParsedChatMessage>) {
        val chat = activity as? ConversationActivity ?: return
        // Set.add is true only for a new id, and count calls it on every id, so all new ids are
        // recorded. Example: ids a and b, with a already requested, give add(a) false, add(b) true
        // and a count of 1, so the message is pending.
        val pending = messages.filter { m -> m.query.orEmpty().mapNotNull { it.previewImageItemFromData()?.sourceId }.count(requestedImages::add) > 0 }
        if (pending.isEmpty()) return
        viewLifecycleOwner.lifecycleScope.launch {
            // Loaded on IO and merged into the adapter's images on the main thread, replacing
            // entries with the same id; every row is then rebound.
            adapter.userImages += withContext(Dispatchers.IO) { chat.loadUserImageBitmaps(ShareImageGenerator(chat), pending) }
            adapter.notifyDataSetChanged()
        }
    }

    /** The showcase of a new conversation, shown until its first message. */
    fun setShowcaseItems(items: List<ShowcaseItem>) {
        showcaseAdapter.submit(items)
        // Visible only while there are items and no messages yet.
        view?.findViewById<View>(R.id.rv_task_templates)?.visibility =
            if (items.isNotEmpty() && adapter.messages.isEmpty()) View.VISIBLE else View.GONE
    }

    /** The spinner over the list while the conversation's messages load. */
    fun setAnchorLoading(loading: Boolean) {
        view?.findViewById<View>(R.id.pb_anchor_loading)?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    fun setSuggestions(suggestions: List<String>) {
        adapter.submitSuggestions(suggestions)
        // Scrolls to the adapter's last item so the new suggestions come into view.
        view?.findViewById<RecyclerView>(R.id.rv_messages)?.scrollToPosition(adapter.itemCount - 1)
    }

    /** The promotion cards are built again, after a claim or a dismiss changed what they show. */
    fun onPromotionCardStateChanged() = adapter.onPromotionCardStateChanged()

    fun setConversation(conversation: Conversation) {
        this.conversation = conversation
    }
}
