/*
 * Binds a flat list of messages, plus one trailing suggestions row when there are suggestions,
 * using two view types. Each message row is rebuilt from scratch on bind: the content text, the
 * user's image thumbnails, the schedule block and the promotion cards. Each container is cleared
 * first because rows are recycled. The share state, promotion provider, link preview context and
 * image map are all read during bind, so each submit or update call redraws the whole list. Click
 * handlers capture the bound message and read the current share state when tapped.
 */
package com.bytedance.trae.conversation.chat

import android.graphics.Bitmap
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.trae.conversation.R
import com.bytedance.trae.conversation.chat.block.AgentContentBlock
import com.bytedance.trae.conversation.chat.block.IPromotionCardProvider
import com.bytedance.trae.conversation.chat.block.PromotionCardContext
import com.bytedance.trae.conversation.chat.block.SchedulePresentationMapper
import com.bytedance.trae.conversation.chat.block.SchedulePresentationText
import com.bytedance.trae.conversation.chat.block.renderer.ConversationMarkdownLocalLink
import com.bytedance.trae.conversation.chat.block.renderer.MarkdownHelper
import com.bytedance.trae.conversation.chat.block.renderer.setStructuredPromptText
import com.bytedance.trae.conversation.chat.share.ShareSelectState
import com.bytedance.trae.conversation.chat.viewholder.isImageAttachmentPart
import com.bytedance.trae.conversation.chat.viewholder.previewImageItemFromData
import com.bytedance.trae.kmp.artifacts.image.ConversationImagePartInput
import com.bytedance.trae.kmp.artifacts.image.ImagePreviewActivity
import com.bytedance.trae.kmp.artifacts.image.conversationImagePreviewUri
import com.bytedance.trae.kmp.artifacts.image.conversationImageResourcePreviewRequest
import com.bytedance.trae.kmp.artifacts.image.conversationRemoteResourcePreviewRequest
import com.bytedance.trae.im.model.ScheduledTaskProduct
import com.google.gson.Gson
import com.bytedance.trae.conversation.querysuggest.QuerySuggestViewHolder
import com.bytedance.trae.im.model.ParsedChatMessage

/**
 * The conversation's messages: the user's on the right as typed, with their images as thumbnails (a tap opens
 * the message's images at that one), the agent's replies as markdown;
 * below them the suggested follow-up queries, a tap on one goes to [onSuggestClick]. A reply's
 * Schedule tool call shows as its block; once it made a scheduled task a tap on the block goes to
 * [onScheduledTaskClick]. Under the latest finished reply the [promotionCardProvider]'s cards show, each
 * within its task's banner quota.
 */
class ChatMessageAdapter(
    private val onSuggestClick: (String) -> Unit,
    private val onScheduledTaskClick: (ScheduledTaskProduct) -> Unit = {},
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Replaced only through submit, which also redraws the list.
    var messages: List<ParsedChatMessage> = emptyList()
        private set
    private var suggestions: List<String> = emptyList()
    /** Share mode: a tap toggles a message's turn, a long press outside it opens it. */
    var shareSelectState = ShareSelectState()
        private set
    // Called on a long press while share mode is off.
    var onShareEntry: ((ParsedChatMessage) -> Unit)? = null
    // Called on a tap while share mode is on; otherwise taps do nothing.
    var onShareToggle: ((ParsedChatMessage) -> Unit)? = null
    // When null, no promotion cards are shown.
    var promotionCardProvider: IPromotionCardProvider? = null
    /** The conversation a tapped link of a reply opens its preview in. */
    var linkPreviewContext: () -> AgentContentBlock.MarkdownLinkPreviewContext? = { null }
    /** The user messages' images by source id, loaded as the long image loads them. */
    var userImages: Map<String, Bitmap> = emptyMap()

    // Holds the four views that every message row fills; the row layout must provide all of them.
    class MessageViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.trae_item_chat_message, parent, false),
    ) {
        val content: TextView = itemView.findViewById(R.id.tv_message_content)
        val images: LinearLayout = itemView.findViewById(R.id.ll_user_images)
        val scheduleBlock: LinearLayout = itemView.findViewById(R.id.ll_schedule_block)
        val promotionCards: LinearLayout = itemView.findViewById(R.id.ll_promotion_cards)
    }

    fun submit(list: List<ParsedChatMessage>) {
        messages = list
        // Every row is redrawn, including the suggestions row, whose position moves with the
        // message count.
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

    // The suggestions row is added only when there is at least one suggestion. For example, 5
    // messages and 3 suggestions give 6 items, with the suggestions row at position 5.
    override fun getItemCount(): Int = messages.size + if (suggestions.isEmpty()) 0 else 1

    override fun getItemViewType(position: Int): Int = if (position < messages.size) TYPE_MESSAGE else TYPE_SUGGESTIONS

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_MESSAGE) MessageViewHolder(parent) else QuerySuggestViewHolder.create(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is QuerySuggestViewHolder) {
            // Assigned on every bind, so a recycled holder always calls this adapter's callback.
            holder.onSuggestClick = onSuggestClick
            holder.bind(suggestions)
            return
        }
        holder as MessageViewHolder
        val message = messages[position]
        // Both handlers are set on every bind, so a recycled row never keeps another message's
        // handler.
        holder.itemView.setOnClickListener { if (shareSelectState.isActive) onShareToggle?.invoke(message) }
        // The long press always consumes the event, even in share mode, where it does nothing.
        holder.itemView.setOnLongClickListener { if (!shareSelectState.isActive) onShareEntry?.invoke(message); true }
        (holder.content.layoutParams as LinearLayout.LayoutParams).gravity =
            if (message.isAssistantMessage()) Gravity.START else Gravity.END
        // A message with task content renders as markdown. Otherwise the structured prompt is
        // tried, and plain text is the fallback.
        val reply = message.taskContent
        if (reply != null) {
            // Bare links are rewritten before rendering; the third argument is false while the
            // status is in_progress.
            MarkdownHelper.setMarkdownContent(
                holder.content,
                ConversationMarkdownLocalLink.rewriteBareLinks(reply.text),
                message.status != "in_progress",
                linkPreviewContext(),
            )
        } else if (message.parts?.any { it.type != "text" } != true || !holder.content.setStructuredPromptText(Gson().toJson(message.parts))) {
            // Plain text is used when every part is text (or there are no parts), or when
            // structured rendering of the parts' JSON returns false. Content that is not a String
            // shows as empty.
            holder.content.text = message.content as? String
        }
        bindUserImages(holder, message)
        bindSchedule(holder, message)
        bindPromotionCards(holder, message)
    }

    private fun bindUserImages(holder: MessageViewHolder, message: ParsedChatMessage) {
        val row = holder.images
        row.removeAllViews()
        // Only user messages get thumbnails; parts without a source id or without a preview URI
        // are dropped.
        val images = message.query.orEmpty().filter { message.isUserMessage && isImageAttachmentPart(it) }.mapNotNull { part ->
            val id = part.previewImageItemFromData()?.sourceId ?: return@mapNotNull null
            conversationImagePreviewUri(ConversationImagePartInput(part.type.orEmpty(), imageId = id))?.let { id to it }
        }
        // An empty row is hidden so it takes no space.
        row.visibility = if (images.isEmpty()) android.view.View.GONE else android.view.View.VISIBLE
        // The preview receives all of the message's URIs plus the tapped index, so it opens at the
        // tapped image.
        val uris = images.map { it.second }
        val sizePx = row.resources.getDimensionPixelSize(R.dimen.trae_share_long_image_user_image_size)
        images.forEachIndexed { index, (id, _) ->
            row.addView(ImageView(row.context).apply {
                layoutParams = LinearLayout.LayoutParams(sizePx, sizePx)
                scaleType = ImageView.ScaleType.CENTER_CROP
                // An id missing from userImages leaves the thumbnail empty; assigning userImages
                // does not redraw anything by itself.
                setImageBitmap(userImages[id])
                setOnClickListener {
                    // The remote-resource preview is used only when every URI has the remote
                    // prefix; a single other URI switches the whole set to the resource preview.
                    ImagePreviewActivity.start(
                        context,
                        if (uris.all { it.startsWith("trae-res://remote_resource/") }) conversationRemoteResourcePreviewRequest(uris, index)
                        else conversationImageResourcePreviewRequest(uris, index),
                    )
                }
            })
        }
    }

    /** Refreshes the cards after a provider's state changed (a claim or a dismiss). */
    fun onPromotionCardStateChanged() = notifyDataSetChanged()

    private fun bindPromotionCards(holder: MessageViewHolder, message: ParsedChatMessage) {
        val container = holder.promotionCards
        container.removeAllViews()
        val provider = promotionCardProvider
        // The banner quota is keyed by taskId, falling back to the reply's task id, then to the
        // message id.
        val taskId = message.taskId ?: message.taskContent?.taskId ?: message.messageId
        // No provider, a non-assistant message, or a used-up quota gives no cards.
        val cards = if (provider == null || !message.isAssistantMessage() || !provider.shouldShowBanner(taskId)) {
            emptyList()
        } else {
            // isLatestAgentTurn compares by identity with the last assistant message in the list;
            // hasSummary needs a completed status and non-blank reply text.
            val context = PromotionCardContext(
                message = message,
                isLatestAgentTurn = messages.lastOrNull { it.isAssistantMessage() } === message,
                hasSummary = message.status == "completed" && !message.taskContent?.text.isNullOrBlank(),
            )
            provider.getCardsForMessage(context)
        }
        // The container is hidden when there are no cards, and the method returns before any quota
        // is spent.
        container.visibility = if (cards.isEmpty()) android.view.View.GONE else android.view.View.VISIBLE
        if (cards.isEmpty()) return
        // provider cannot be null here, because cards are always empty when it is null. The banner
        // is marked shown on every bind that produces cards, including rebinds of the same row.
        provider!!.markBannerShown(taskId)
        cards.forEach { card ->
            container.addView(TextView(container.context).apply {
                text = card.title
                setCompoundDrawablesWithIntrinsicBounds(card.iconResId, 0, 0, 0)
            })
            card.actions.forEach { action ->
                container.addView(android.widget.Button(container.context).apply {
                    text = action.text
                    // The action goes back to the card; after a claim or a dismiss,
                    // onPromotionCardStateChanged redraws the cards.
                    setOnClickListener { card.onActionClick(action) }
                })
            }
        }
    }

    private fun bindSchedule(holder: MessageViewHolder, message: ParsedChatMessage) {
        val block = holder.scheduleBlock
        block.removeAllViews()
        val context = block.context
        val text = scheduleText(context)
        // The last plan item that maps to a presentation wins; the mapping is then run again on
        // that item below.
        val planItem = message.taskContent?.planItems.orEmpty().lastOrNull { SchedulePresentationMapper.map(it, text) != null }
        val presentation = planItem?.let { SchedulePresentationMapper.map(it, text) }
        block.visibility = if (presentation == null) android.view.View.GONE else android.view.View.VISIBLE
        if (presentation == null) return
        // Newlines are kept only in rows that set preserveNewlines; in other rows they become
        // spaces, so "a\nb" shows as "a b".
        presentation.rows.forEach { row ->
            block.addView(TextView(context).apply { this.text = "${row.label}: ${if (row.preserveNewlines) row.value else row.value.replace('\n', ' ')}" })
        }
        presentation.terminalMessage?.let { block.addView(TextView(context).apply { this.text = it }) }
        // The tool result's data is parsed as a ScheduledTaskProduct; data that fails to parse, or
        // a blank scheduledTaskId, leaves the block without a click action.
        val product = planItem.toolCallInfo?.result?.data
            ?.let { runCatching { Gson().fromJson(it, ScheduledTaskProduct::class.java) }.getOrNull() }
            ?.takeIf { !it.scheduledTaskId.isNullOrBlank() }
        // The listener is cleared explicitly, so a recycled block does not keep another message's
        // click handler.
        if (product == null) block.setOnClickListener(null) else block.setOnClickListener { onScheduledTaskClick(product) }
    }

    // Built from string resources on every schedule bind.
    private fun scheduleText(context: android.content.Context) = SchedulePresentationText(
        taskTitle = context.getString(R.string.trae_schedule_task_title),
        taskDetails = context.getString(R.string.trae_schedule_task_details),
        taskType = context.getString(R.string.trae_schedule_task_type),
        runFrequency = context.getString(R.string.trae_schedule_run_frequency),
        executionEnv = context.getString(R.string.trae_schedule_execution_env),
        runtimeEnv = context.getString(R.string.trae_schedule_runtime_env),
        model = context.getString(R.string.trae_schedule_model),
        work = context.getString(R.string.trae_schedule_work),
        code = context.getString(R.string.trae_schedule_code),
        local = context.getString(R.string.trae_schedule_local),
        cloud = context.getString(R.string.trae_schedule_cloud),
        confirmedCreate = context.getString(R.string.trae_schedule_confirmed_create),
        confirmedUpdate = context.getString(R.string.trae_schedule_confirmed_update),
        canceledCreate = context.getString(R.string.trae_schedule_canceled_create),
        canceledUpdate = context.getString(R.string.trae_schedule_canceled_update),
        editing = context.getString(R.string.trae_schedule_editing),
        daily = context.getString(R.string.trae_schedule_daily),
        weekdayNames = context.resources.getStringArray(R.array.trae_schedule_weekdays).toList(),
    )

    private companion object {
        // Every position past the messages uses TYPE_SUGGESTIONS.
        const val TYPE_MESSAGE = 0
        const val TYPE_SUGGESTIONS = 1
    }
}
