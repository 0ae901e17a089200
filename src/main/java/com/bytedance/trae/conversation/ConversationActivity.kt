package com.bytedance.trae.conversation

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bytedance.trae.common.widget.CustomToast
import com.bytedance.trae.common.widget.TraeTitleBar
import com.bytedance.trae.conversation.automation.AutomationTaskDetailNavigation
import com.bytedance.trae.conversation.databinding.TraeActivityConversationBinding
import com.bytedance.trae.conversation.tracker.ShowcaseAttribution
import com.bytedance.trae.conversation.tracker.ShowcaseSendAttributionGate
import com.bytedance.trae.conversation.widget.ChatMode
import com.bytedance.trae.conversation.widget.MenuPopupWindow
import com.bytedance.trae.conversation.widget.ShowcaseAction
import com.bytedance.trae.conversation.widget.ShowcaseItem
import com.bytedance.trae.conversation.widget.ShowcaseItems
import com.bytedance.trae.conversation.network.TaskTemplateRepository
import com.bytedance.trae.login.api.ILoginService
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import com.bytedance.trae.conversation.chat.checkpoint.CheckpointDecision
import com.bytedance.trae.conversation.chat.checkpoint.ICheckpointDialogCreator
import com.bytedance.trae.conversation.chat.checkpoint.creators.ExitPlanModeDialogCreator
import com.bytedance.trae.im.model.MessagePart
import com.bytedance.trae.im.model.ParsedChatMessage
import com.bytedance.trae.im.service.Conversation
import com.google.gson.Gson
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
    internal var menuPopupWindow: MenuPopupWindow? = null
    internal var pendingConversationPreparation: Job? = null
    internal var automationDetailPreflightJob: Job? = null
    internal val showcaseSendAttributionGate = ShowcaseSendAttributionGate()
    private val checkpointCreators: Map<String, ICheckpointDialogCreator> = mapOf("ExitPlanMode" to ExitPlanModeDialogCreator())
    private val shownCheckpoints = mutableSetOf<String>()
    internal val selectedDeviceByMode = mutableMapOf<ChatMode, com.bytedance.trae.conversation.devices.SelectedDeviceItem>()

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
        binding.titleBar.setRightActions(listOf(TraeTitleBar.Action.MORE))
        binding.titleBar.setOnRightActionClickListener(MENU_ACTION_INDEX) { showMenu() }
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
                launch { viewModel.conversationDeleted.collect { finish() } }
                launch { viewModel.newMessage.collect { NewMessageCollector(this@ConversationActivity)(it) } }
                launch { viewModel.querySuggestManager.suggestions.collect { SuggestionsCollector(this@ConversationActivity)(it) } }
                launch { viewModel.querySuggestManager.suggestState.collect { QuerySuggestTracker(this@ConversationActivity)(it) } }
            }
        }
        if (savedInstanceState == null) openConversation(intent.getSerializableExtra(EXTRA_CONVERSATION) as? Conversation)
        if (isNewConversation) loadShowcase()
        setUpPickers()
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

    /** The "more" menu; an automation run's pin state comes from its automation. */
    private fun showMenu() {
        val isPinned = automationIdentity?.let(TaskDomainAutomationExecutionBridgeRegistry::isPinned)
            ?: (viewModel.conversation.value?.isPinned == true)
        menuPopupWindow = MenuPopupWindow(this, isPinned, ConversationActivityMenuClickListener(this, isPinned)).also {
            it.showAsDropDown(binding.titleBar.getRightActionVisualAnchor(MENU_ACTION_INDEX) ?: binding.titleBar)
        }
    }

    internal fun showRenameDialog() {
        val input = EditText(this).apply {
            setText(viewModel.conversation.value?.title)
            setHint(com.bytedance.trae.multilanguage.R.string.trae_conversation_dialog_rename_hint)
        }
        AlertDialog.Builder(this)
            .setTitle(com.bytedance.trae.multilanguage.R.string.trae_conversation_dialog_rename_title)
            .setView(input)
            .setNegativeButton(com.bytedance.trae.multilanguage.R.string.trae_conversation_dialog_btn_cancel, null)
            .setPositiveButton(com.bytedance.trae.multilanguage.R.string.trae_conversation_dialog_btn_confirm) { _, _ ->
                input.text.toString().trim().takeIf { it.isNotEmpty() }?.let(viewModel::renameConversation)
            }
            .show()
    }

    internal fun showDeleteDialog() {
        AlertDialog.Builder(this)
            .setTitle(com.bytedance.trae.multilanguage.R.string.trae_conversation_dialog_delete_title)
            .setNegativeButton(com.bytedance.trae.multilanguage.R.string.trae_conversation_dialog_btn_cancel, null)
            .setPositiveButton(com.bytedance.trae.multilanguage.R.string.trae_conversation_dialog_btn_delete) { _, _ -> viewModel.deleteConversation() }
            .show()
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

    /** Opens the automation's detail screen, with this conversation as the one it came from. */
    internal fun openAutomationDetail(target: AutomationTaskDetailNavigation.Target) {
        val conversation = viewModel.conversation.value
        AutomationTaskDetailNavigation.detailIntent(this, target.taskId, conversation?.id, conversation?.cliConversationId, target.source, target.cliId, target)
            ?.let(::startActivity)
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

    /**
     * A streamed message whose tool call waits for the user's confirmation opens that checkpoint's
     * dialog (once per plan item): the primary button approves, the secondary one cancels the task.
     */
    internal fun checkConfirmRequired(message: ParsedChatMessage, taskId: String, sessionId: String?) {
        val toolCall = message.taskContent?.toolCalls?.firstOrNull { it.isWaitingConfirm } ?: return
        val creator = checkpointCreators[toolCall.toolName] ?: return
        if (!shownCheckpoints.add("$taskId/${toolCall.planItemId}")) return
        AlertDialog.Builder(this)
            .setTitle(creator.getTitle(this, toolCall))
            .setView(creator.createContentView(this, toolCall, null))
            .setCancelable(false)
            .setPositiveButton(creator.getPrimaryButtonText(this)) { _, _ ->
                viewModel.submitCheckpointDecision(CheckpointDecision.Approve(taskId, toolCall.planItemId, toolCall.toolName))
            }
            .setNegativeButton(creator.getSecondaryButtonText(this)) { _, _ ->
                viewModel.submitCheckpointDecision(CheckpointDecision.Cancel(taskId, toolCall.planItemId, toolCall.toolName))
            }
            .show()
    }

    /** The task templates a new conversation offers, for the signed-in account. */
    private fun loadShowcase() {
        val userId = ServiceManager.get().getService(ILoginService::class.java)?.accountInfo?.userId.orEmpty()
        lifecycleScope.launch {
            val templates = TaskTemplateRepository.load(userId)
            val items = ShowcaseItems.build(
                mode = resolveCurrentChatMode(),
                desktopControlTitleOverride = null,
                remoteTemplates = templates,
                sendShowcaseCount = TaskTemplateRepository.sendShowcaseCount,
            )
            detailFragment?.setShowcaseItems(items)
        }
    }

    /** A template's prompt is sent; the connect-desktop one goes into the input with its attribution armed. */
    internal fun onShowcaseItemClick(item: ShowcaseItem) {
        when (val action = item.action) {
            is ShowcaseAction.SendPrompt ->
                sendQuery(Gson().toJson(listOf(MessagePart(type = "text", text = action.prompt))), action.prompt, emptyList(), ACTION_FROM_SHOWCASE, null)
            is ShowcaseAction.ConnectDesktop -> {
                showcaseSendAttributionGate.arm(action.attribution)
                inputFragment.setInputText(action.prompt)
            }
        }
    }

    /** A tapped follow-up suggestion is sent as the user's next message. */
    internal fun sendSuggestion(text: String) {
        viewModel.querySuggestManager.onSuggestClicked()
        sendQuery(Gson().toJson(listOf(MessagePart(type = "text", text = text))), text, emptyList(), ACTION_FROM_SUGGEST, null)
    }

    companion object {
        const val EXTRA_ENTER_FROM = "extra_enter_from"
        const val EXTRA_CONVERSATION = "extra_conversation"
        const val EXTRA_INITIAL_INPUT_TEXT = "extra_initial_input_text"
        private const val AGENT_TYPE = "solo_agent"
        private const val MENU_ACTION_INDEX = 0
        private const val ACTION_FROM_SUGGEST = "query_suggest"
        private const val ACTION_FROM_SHOWCASE = "showcase"
    }
}
