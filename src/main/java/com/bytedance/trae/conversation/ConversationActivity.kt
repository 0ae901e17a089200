package com.bytedance.trae.conversation

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bytedance.trae.common.widget.CustomToast
import com.bytedance.trae.common.widget.TraeTitleBar
import com.bytedance.trae.conversation.databinding.TraeActivityConversationBinding
import com.bytedance.trae.conversation.tracker.ShowcaseAttribution
import com.bytedance.trae.conversation.tracker.ShowcaseSendAttributionGate
import com.bytedance.trae.conversation.widget.ChatMode
import com.bytedance.trae.im.service.Conversation
import com.bytedance.trae.im.service.Mode
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The conversation screen: the message list (detail fragment) above the input (input fragment).
 * Opened with a conversation (extra_conversation) to show its history, or without one for a new
 * conversation, optionally with a prefilled input (extra_initial_input_text).
 */
class ConversationActivity : AppCompatActivity() {
    internal val viewModel: ConversationViewModel by viewModels()
    internal lateinit var binding: TraeActivityConversationBinding
    internal var automationIdentity: String? = null
    internal var pendingConversationPreparation: Job? = null
    internal val showcaseSendAttributionGate = ShowcaseSendAttributionGate()

    internal val isNewConversation: Boolean
        get() = viewModel.isNewConversation()

    internal val detailFragment: ConversationDetailFragment?
        get() = supportFragmentManager.findFragmentById(R.id.detail_fragment_container) as? ConversationDetailFragment

    internal val inputFragment: ConversationInputFragment
        get() = supportFragmentManager.findFragmentById(R.id.input_fragment_container) as ConversationInputFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TraeActivityConversationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.titleBar.setLeftAction(TraeTitleBar.Action.BACK)
        binding.titleBar.setOnLeftActionClickListener { finish() }
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.detail_fragment_container, ConversationDetailFragment())
                .add(R.id.input_fragment_container, ConversationInputFragment.newInstance(intent.getStringExtra(EXTRA_INITIAL_INPUT_TEXT)))
                .commitNow()
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.toastText.collect { CustomToast.showShort(this@ConversationActivity, it) } }
                launch { viewModel._contentSecurityToastText.collect { CustomToast.showShort(this@ConversationActivity, it) } }
                launch { viewModel.conversation.collect { it?.let(::updateConversationTitleInfo) } }
            }
        }
        if (savedInstanceState == null) openConversation(intent.getSerializableExtra(EXTRA_CONVERSATION) as? Conversation)
    }

    private fun openConversation(conversation: Conversation?) {
        val conversationId = conversation?.id
        if (conversationId != null && ConversationUtils.shouldPrepareInitialConversation(conversationId, conversation, null)) {
            binding.loadingView.visibility = View.VISIBLE
            pendingConversationPreparation = lifecycleScope.launch { prepareExistingConversationForOpen(conversationId, conversation) }
            return
        }
        val initial = ConversationUtils.resolveInitialConversation(conversationId, conversation) ?: return
        viewModel.updateConversation(initial)
        restoreAutomationIdentity(initial.id.orEmpty(), initial)
        detailFragment?.setConversation(initial)
    }

    internal fun restoreAutomationIdentity(conversationId: String, conversation: Conversation) {
        automationIdentity = TaskDomainAutomationExecutionBridgeRegistry.findByConversationId(conversationId)?.identity
    }

    internal fun updateConversationTitleInfo(conversation: Conversation) {
        binding.titleBar.setTitle(conversation.title)
    }

    /** The full detail is fetched by the task list when it prepares the conversation; nothing more is loaded here. */
    internal fun loadConversationFullDetailIfNeeded(conversation: Conversation) = Unit

    internal fun hideLoading() {
        binding.loadingView.visibility = View.GONE
    }

    internal fun resolveCurrentChatMode(): ChatMode =
        ConversationChatModeResolver.resolve(isNewConversation, viewModel.conversation.value) ?: ChatMode.CODE

    /** Sends what the input holds: the displayed text and the query (the JSON list of its parts). */
    internal fun sendQuery(
        query: String,
        text: String,
        plugins: List<String>,
        actionFrom: String,
        showcaseAttribution: ShowcaseAttribution?,
    ) {
        val mode = if (resolveCurrentChatMode() == ChatMode.CODE) Mode.CODE else Mode.WORK
        viewModel.sendMessage(text, query, mode, AGENT_TYPE, actionFrom, showcaseAttribution)
    }

    companion object {
        const val EXTRA_ENTER_FROM = "extra_enter_from"
        const val EXTRA_CONVERSATION = "extra_conversation"
        const val EXTRA_INITIAL_INPUT_TEXT = "extra_initial_input_text"
        private const val AGENT_TYPE = "solo_agent"
    }
}
