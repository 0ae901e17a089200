/*
 * Hosts a conversation screen that stacks a message-list fragment over an input fragment, both
 * driven by one ConversationViewModel. onCreate adds the fragments on a fresh start. It then
 * collects the view model's flows only while the screen is STARTED, sending toasts, title changes,
 * deletion, share selection, new messages and suggestions to views or to small collector objects.
 * Sends from the input, showcase templates, suggestions and the link preview's restart answer all
 * go through sendQuery, which picks the mode and hands off to the view model. Checkpoint dialogs
 * come from a creator chosen by tool-call name, and each plan item opens at most one dialog per
 * activity instance.
 */
package com.bytedance.trae.conversation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bytedance.trae.common.widget.CustomToast
import com.bytedance.trae.common.widget.TraeTitleBar
import com.bytedance.trae.conversation.automation.AutomationTaskDetailNavigation
import com.bytedance.trae.conversation.brainstorm.BrainstormSessionHolder
import com.bytedance.trae.conversation.chat.starbucks.StarbucksPromotionCardProvider
import com.bytedance.trae.conversation.network.StarbucksRepository
import com.bytedance.trae.conversation.network.CustomActivityEntry
import com.bytedance.trae.conversation.network.IGeneralActivityApi
import com.bytedance.trae.conversation.databinding.TraeActivityConversationBinding
import com.bytedance.trae.conversation.databinding.TraeLayoutNetworkErrorBinding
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
import com.bytedance.trae.conversation.chat.checkpoint.creators.AskUserQuestionDialogCreator
import com.bytedance.trae.conversation.chat.checkpoint.creators.ScheduleDialogCreator
import com.bytedance.trae.conversation.chat.checkpoint.CheckpointInputDialog
import com.bytedance.trae.conversation.chat.checkpoint.CheckpointSubmissionResult
import com.bytedance.trae.conversation.chat.share.ShareActionBarFragment
import android.view.KeyEvent
import com.bytedance.trae.im.model.MessagePart
import com.bytedance.trae.im.model.ParsedChatMessage
import com.bytedance.trae.im.model.ScheduledTaskProduct
import com.bytedance.trae.im.service.Conversation
import com.google.gson.Gson
import com.bytedance.trae.im.service.Mode
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import com.bytedance.trae.network.IntranetConnectivityMonitor
import com.bytedance.trae.network.IntranetReachability
import kotlinx.coroutines.launch

/**
 * The conversation screen: the message list (detail fragment) above the input (input fragment).
 * Opened with a conversation (extra_conversation) to show its history, or without one for a new
 * conversation, optionally with a prefilled input (extra_initial_input_text).
 */
class ConversationActivity : AppCompatActivity() {
    /**
     * Scoped to this activity by viewModels(), so it outlives configuration changes, unlike the
     * plain fields below, which are rebuilt with the activity.
     */
    internal val viewModel: ConversationViewModel by viewModels()
    internal lateinit var binding: TraeActivityConversationBinding
    /**
     * Set from the automation bridge registry whenever a conversation opens. While it is non-null,
     * showMenu reads the pin state from the registry instead of from the conversation.
     */
    internal var automationIdentity: String? = null
    internal var menuPopupWindow: MenuPopupWindow? = null
    /**
     * Holds the job that openConversation launches while an existing conversation is prepared
     * behind the loading view.
     */
    internal var pendingConversationPreparation: Job? = null
    internal var automationDetailPreflightJob: Job? = null
    /**
     * Armed by the connect-desktop showcase action, so that template's attribution is held while
     * its prompt waits in the input.
     */
    internal val showcaseSendAttributionGate = ShowcaseSendAttributionGate()
    internal var iLaunchedActiveBrainstorm = false
    /**
     * Keyed by tool-call name. checkConfirmRequired ignores plan items whose tool name has no
     * entry here. The question creator gets requestCheckpointText so it can ask for free text.
     */
    private val checkpointCreators: Map<String, ICheckpointDialogCreator> = mapOf(
        "ExitPlanMode" to ExitPlanModeDialogCreator(),
        "Schedule" to ScheduleDialogCreator(),
        "AskUserQuestion" to AskUserQuestionDialogCreator(::requestCheckpointText),
    )
    /**
     * The latest checkpoint dialog shown. requestCheckpointText hides it while the text input is
     * up and shows it again on dismiss.
     */
    private var checkpointDialog: AlertDialog? = null
    /**
     * Starts as Unknown, so renderIntranetBanner keeps the banner hidden until a check reports
     * Unreachable.
     */
    internal var intranetReachability = IntranetReachability.Unknown
    /**
     * Keys have the form taskId/planItemId. Set.add returning false is what stops a re-streamed
     * message from opening a second dialog for the same plan item.
     */
    private val shownCheckpoints = mutableSetOf<String>()
    internal val selectedDeviceByMode = mutableMapOf<ChatMode, com.bytedance.trae.conversation.devices.SelectedDeviceItem>()
    /** The coffee campaign's card under the latest finished reply, once the user sent something here. */
    internal val promotionCardProvider by lazy {
        // Built on first use. Its callback asks the detail fragment, if one is attached, to redraw
        // the card.
        StarbucksPromotionCardProvider(this, StarbucksRepository.instance, lifecycleScope) { detailFragment?.onPromotionCardStateChanged() }
    }
    /**
     * Disabled at construction. Only while it is enabled does back leave share-select mode instead
     * of reaching the default handling.
     */
    internal val shareSelectBackCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = viewModel.exitShareSelectMode()
    }
    /** The link preview of a tapped link; its "restart service" answer asks the agent to start that service again. */
    internal val previewWebViewLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val url = result.data?.getStringExtra(EXTRA_START_SERVER_URL)?.takeIf { result.resultCode == RESULT_OK } ?: return@registerForActivityResult
        val text = getString(com.bytedance.trae.multilanguage.R.string.trae_doc_preview_start_server_message, url)
        // The query is a one-element JSON list holding a single text part, the same shape the
        // showcase and suggestion sends build.
        sendQuery(Gson().toJson(listOf(MessagePart(type = "text", text = text))), text, emptyList(), ACTION_FROM_START_SERVER, null)
    }

    /**
     * Read live from the view model, so it turns false once sendMessageInternal completes the
     * first successful send of a new conversation.
     */
    internal val isNewConversation: Boolean
        get() = viewModel.isNewConversation()

    /**
     * A safe cast, so the getter yields null while no detail fragment sits in the container;
     * callers use ?. for that case.
     */
    internal val detailFragment: ConversationDetailFragment?
        get() = supportFragmentManager.findFragmentById(R.id.detail_fragment_container) as? ConversationDetailFragment

    /**
     * A non-null cast: reading it while the container holds no input fragment throws instead of
     * returning null.
     */
    internal val inputFragment: ConversationInputFragment
        get() = supportFragmentManager.findFragmentById(R.id.input_fragment_container) as ConversationInputFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TraeActivityConversationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.titleBar.setLeftAction(TraeTitleBar.Action.BACK)
        binding.titleBar.setOnLeftActionClickListener { finish() }
        binding.titleBar.setRightActions(listOf(TraeTitleBar.Action.MORE))
        // MENU_ACTION_INDEX is 0, the only right-side action set just above, the MORE button.
        binding.titleBar.setOnRightActionClickListener(MENU_ACTION_INDEX) { showMenu() }
        TraeLayoutNetworkErrorBinding.bind(findViewById(R.id.layout_network_error)).btnRetry.setOnClickListener { retryLoad() }
        // Fragments are added only on a fresh start. After recreation the fragment manager
        // restores them into the same containers.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.detail_fragment_container, ConversationDetailFragment())
                .add(R.id.input_fragment_container, ConversationInputFragment.newInstance(intent.getStringExtra(EXTRA_INITIAL_INPUT_TEXT)))
                .commitNow()
        } else {
            // Share mode's action bar sat in a container made at run time and kept its clicks in code, neither of which
            // is restored: the restored bar goes, and share mode adds a new one while it stays on.
            supportFragmentManager.findFragmentByTag(ShareActionBarFragment.TAG)?.let { supportFragmentManager.beginTransaction().remove(it).commitNow() }
        }
        // repeatOnLifecycle cancels every collector below when the screen drops below STARTED and
        // relaunches them on return, so nothing is applied to the views in the background.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.toastText.collect { CustomToast.showShort(this@ConversationActivity, it) } }
                launch { viewModel._contentSecurityToastText.collect { CustomToast.showShort(this@ConversationActivity, it) } }
                // Null conversations are skipped, so the title keeps its last value.
                launch { viewModel.conversation.collect { it?.let(::updateConversationTitleInfo) } }
                launch {
                    viewModel.conversationDeleted.collect {
                        // A deleted automation run's conversation reports the run to the screen that opened it.
                        intent.getStringExtra(EXTRA_AUTOMATION_EXECUTION_ID)?.let {
                            setResult(RESULT_OK, Intent().putExtra(AutomationTaskDetailNavigation.EXTRA_DELETED_EXECUTION_ID, it))
                        }
                        // Finishes whether or not the intent carried an execution id.
                        finish()
                    }
                }
                launch { viewModel.shareSelectState.collect(::applyShareSelectState) }
                // A new collector object is built for each emission, each wrapping this activity.
                launch { viewModel.newMessage.collect { NewMessageCollector(this@ConversationActivity)(it) } }
                launch { viewModel.querySuggestManager.suggestions.collect { SuggestionsCollector(this@ConversationActivity)(it) } }
                launch { viewModel.querySuggestManager.suggestState.collect { QuerySuggestTracker(this@ConversationActivity)(it) } }
                launch { runIntranetConnectivityCheck() }
                launch { viewModel.isAnchorLoading.collect { AnchorLoadingCollector(this@ConversationActivity)(it) } }
                // Only true shows the error; false does nothing here, and retryLoad is what hides
                // it.
                launch { viewModel.historyLoadFailed.collect { if (it) showHistoryLoadError(true) } }
                launch { BrainstormSessionHolder.state.collect(::applyMinimizedVoiceState) }
                // Any change to the cached campaign redraws the promotion card.
                launch { StarbucksRepository.instance.cachedActivity.collect { detailFragment?.onPromotionCardStateChanged() } }
            }
        }
        // Registered with this activity as owner, so the dispatcher drops the callback when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, shareSelectBackCallback)
        // Skipped after recreation, where viewModels() hands back the same view model instance.
        if (savedInstanceState == null) openConversation(intent.getSerializableExtra(EXTRA_CONVERSATION) as? Conversation)
        // The showcase and campaign entry load on every creation of a new-conversation screen,
        // recreation included, because this check has no savedInstanceState guard.
        if (isNewConversation) {
            loadShowcase()
            // A null fetch result or null data passes null to CustomActivityEntry.from.
            lifecycleScope.launch { applyStarbucksEntry(CustomActivityEntry.from(IGeneralActivityApi.fetch()?.data?.first)) }
        }
        // The campaign is fetched for new and existing conversations alike; the cachedActivity
        // collector above reacts to it.
        lifecycleScope.launch { StarbucksRepository.instance.getStarbucksActivity() }
        setUpPickers()
        if (savedInstanceState == null) applyStartContext()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, in addition to the updates from BrainstormSessionHolder.state
        // collected in onCreate.
        applyMinimizedVoiceVisibility()
    }

    private fun openConversation(conversation: Conversation?) {
        val conversationId = conversation?.id
        // Conversations that need preparing show the loading view and open asynchronously; the
        // rest open at once below.
        if (conversationId != null && ConversationUtils.shouldPrepareInitialConversation(conversationId, conversation, null)) {
            binding.loadingView.visibility = View.VISIBLE
            pendingConversationPreparation = lifecycleScope.launch { prepareExistingConversationForOpen(conversationId, conversation) }
            return
        }
        // A null from the resolver returns without touching the view model, the automation
        // identity or the detail fragment.
        val initial = ConversationUtils.resolveInitialConversation(conversationId, conversation) ?: return
        viewModel.updateConversation(initial)
        // orEmpty turns a missing id into an empty string for the registry lookup.
        restoreAutomationIdentity(initial.id.orEmpty(), initial)
        detailFragment?.setConversation(initial)
    }

    /** The "more" menu; an automation run's pin state comes from its automation. */
    private fun showMenu() {
        // The registry's answer is used when there is an automation identity. With no identity, or
        // a null answer, a missing or unpinned conversation counts as not pinned.
        val isPinned = automationIdentity?.let(TaskDomainAutomationExecutionBridgeRegistry::isPinned)
            ?: (viewModel.conversation.value?.isPinned == true)
        // The listener gets the same pin flag the popup displays, so its toggle acts on the state
        // the user sees.
        menuPopupWindow = MenuPopupWindow(this, isPinned, ConversationActivityMenuClickListener(this, isPinned)).also {
            // Falls back to the whole title bar when the MORE button has no anchor view.
            it.showAsDropDown(binding.titleBar.getRightActionVisualAnchor(MENU_ACTION_INDEX) ?: binding.titleBar)
        }
    }

    internal fun showRenameDialog() {
        val input = EditText(this).apply {
            setText(viewModel.conversation.value?.title)
            setHint(com.bytedance.trae.multilanguage.R.string.trae_conversation_dialog_rename_hint)
        }
        // On confirm the text is trimmed, and an empty result is ignored, so a blank name never
        // reaches renameConversation.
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
        // The deletion outcome arrives through the conversationDeleted collector in onCreate,
        // which sets the result and finishes.
        AlertDialog.Builder(this)
            .setTitle(com.bytedance.trae.multilanguage.R.string.trae_conversation_dialog_delete_title)
            .setNegativeButton(com.bytedance.trae.multilanguage.R.string.trae_conversation_dialog_btn_cancel, null)
            .setPositiveButton(com.bytedance.trae.multilanguage.R.string.trae_conversation_dialog_btn_delete) { _, _ -> viewModel.deleteConversation() }
            .show()
    }

    internal fun restoreAutomationIdentity(conversationId: String, conversation: Conversation) {
        // Only the id is used for the lookup. No match sets the identity back to null.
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

    /** The load-error view in place of the message list, while the history could not be loaded. */
    private fun showHistoryLoadError(show: Boolean) {
        // The two views swap, so exactly one of the error view and the message list is visible
        // after each call.
        binding.layoutLoadError.visibility = if (show) View.VISIBLE else View.GONE
        binding.detailFragmentContainer.visibility = if (show) View.GONE else View.VISIBLE
    }

    /** The load-error view's retry: the history again, or the conversation again when it never opened. */
    private fun retryLoad() {
        showHistoryLoadError(false)
        // The view model's conversation id tells the cases apart. Without one, the intent's
        // conversation is opened from scratch; with one, only the history reloads.
        if (viewModel.conversationId.value == null) openConversation(intent.getSerializableExtra(EXTRA_CONVERSATION) as? Conversation)
        else viewModel.reloadHistory()
    }

    /** Opens the automation's detail screen, with this conversation as the one it came from. */
    internal fun openAutomationDetail(target: AutomationTaskDetailNavigation.Target) {
        val conversation = viewModel.conversation.value
        // detailIntent may return null, in which case no screen starts.
        AutomationTaskDetailNavigation.detailIntent(this, target.taskId, conversation?.id, conversation?.cliConversationId, target.source, target.cliId, target)
            ?.let(::startActivity)
    }

    /** A scheduled task the chat made: its automation's detail opens once the preflight finds it. */
    internal fun openScheduledTask(task: ScheduledTaskProduct) {
        // Does nothing while the view model holds no conversation.
        viewModel.conversation.value?.let { AutomationTaskDetailNavigation.open(this, task, it) }
    }

    /**
     * Falls back to CODE whenever the resolver returns null.
     */
    internal fun resolveCurrentChatMode(): ChatMode =
        ConversationChatModeResolver.resolve(isNewConversation, viewModel.conversation.value) ?: ChatMode.CODE

    /** Sends what the input holds: the displayed text and the query (the JSON list of its parts). */
    internal fun sendQuery(
        query: String,
        text: String,
        plugins: List<String>,
        actionFrom: String,
        showcaseAttribution: ShowcaseAttribution?,
        attachments: List<String> = emptyList(),
    ) {
        // Every chat mode other than CODE maps to Mode.WORK.
        val mode = if (resolveCurrentChatMode() == ChatMode.CODE) Mode.CODE else Mode.WORK
        // Set before the send, so it stays set even if task creation then fails.
        promotionCardProvider.isUserEngaged = true
        viewModel.sendMessage(text, query, mode, AGENT_TYPE, actionFrom, showcaseAttribution, attachments)
    }

    /**
     * A streamed message whose plan item waits for the user's confirmation opens that checkpoint's
     * dialog (once per plan item). With the host's buttons the primary one approves and the
     * secondary one cancels the task; a view with its own buttons answers confirm or skip through
     * them and the dialog closes once the server took the answer.
     */
    internal fun checkConfirmRequired(message: ParsedChatMessage, taskId: String, sessionId: String?) {
        // Only the first plan item still waiting for confirmation is considered, even if the
        // message holds several.
        val planItem = message.taskContent?.planItems?.firstOrNull { it.confirmInfo?.confirmStatus == CONFIRM_WAITING } ?: return
        val toolCall = planItem.toolCallInfo ?: return
        val creator = checkpointCreators[toolCall.name] ?: return
        // The key is recorded before the dialog is built, so a creator that throws still counts
        // that plan item as shown.
        if (!shownCheckpoints.add("$taskId/${planItem.id}")) return
        val content = creator.createContentView(this, toolCall, planItem.confirmInfo)
        // Not cancelable, so outside taps and the default back handling leave it open; back goes
        // through the key listener below.
        val builder = AlertDialog.Builder(this)
            .setTitle(creator.getTitle(this, toolCall))
            .setView(content)
            .setCancelable(false)
        if (!creator.hideDefaultButtons()) {
            builder.setPositiveButton(creator.getPrimaryButtonText(this)) { _, _ ->
                viewModel.submitCheckpointDecision(CheckpointDecision.Approve(taskId, planItem.id, toolCall.name))
            }
            builder.setNegativeButton(creator.getSecondaryButtonText(this)) { _, _ ->
                viewModel.submitCheckpointDecision(CheckpointDecision.Cancel(taskId, planItem.id, toolCall.name))
            }
        }
        val dialog = builder.show()
        checkpointDialog = dialog
        // Consumes the key only on ACTION_UP and only when the creator handles back for its own
        // view.
        dialog.setOnKeyListener { _, keyCode, event ->
            keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && creator.handleHostBackPress(content)
        }
        // One Approve decision serves confirm and skip alike; the decision string passed to
        // answerCheckpoint tells them apart.
        val decision = CheckpointDecision.Approve(taskId, planItem.id, toolCall.name)
        // Runs in lifecycleScope, so it stops with the activity. The view's callback gets the
        // result first, and the dialog stays open for any result other than Accepted.
        fun answer(decisionStr: String, params: String?, done: (CheckpointSubmissionResult) -> Unit) {
            lifecycleScope.launch {
                val result = viewModel.answerCheckpoint(decision, decisionStr, params)
                done(result)
                if (result == CheckpointSubmissionResult.Accepted) dialog.dismiss()
            }
        }
        // The plain onConfirm and onSkip pass no params and forward only their completion
        // callback.
        creator.bindAsyncActions(
            content,
            onConfirm = { answer(DECISION_CONFIRM, null, it) },
            onSkip = { answer(DECISION_SKIP, null, it) },
            onConfirmWithParams = { params, done -> answer(DECISION_CONFIRM, params, done) },
            onSkipWithParams = { params, done -> answer(DECISION_SKIP, params, done) },
        )
    }

    /** The banner that says the intranet backend is out of reach, shown while the last check found it so. */
    internal fun renderIntranetBanner() {
        findViewById<View>(R.id.tv_intranet_banner).visibility =
            if (intranetReachability == IntranetReachability.Unreachable) View.VISIBLE else View.GONE
    }

    /** Checks the intranet now and again on every network change, and shows what the checks find. */
    internal suspend fun observeIntranetReachability(): Unit = coroutineScope {
        // CONFLATED: several network changes during a running check collapse into one pending
        // signal, so checks cannot pile up.
        val networkChangeSignals = Channel<Unit>(Channel.CONFLATED)
        launch { forwardNetworkChanges(networkChangeSignals) }
        // Queues one signal at once, so a first check runs without waiting for a network change.
        networkChangeSignals.trySend(Unit)
        // Checks run one at a time, in signal order.
        launch { for (signal in networkChangeSignals) IntranetConnectivityMonitor.check(IntranetConnectivityMonitor.SOURCE_NETWORK_CHANGED) }
        // coroutineScope waits for this collection and both launches, so cancelling the caller
        // stops all three together.
        IntranetConnectivityMonitor.reachability.collect {
            intranetReachability = it
            renderIntranetBanner()
        }
    }

    /** A free-text answer: the checkpoint's dialog steps aside while the input covers the screen. */
    private fun requestCheckpointText(onResult: (String?) -> Unit) {
        // Captured before hiding, so onDismiss shows this same dialog again even if the field is
        // replaced meanwhile.
        val dialog = checkpointDialog
        dialog?.hide()
        // Placed in android.R.id.content, the window's full content area.
        CheckpointInputDialog.show(supportFragmentManager, android.R.id.content, onResult = onResult, onDismiss = { dialog?.show() })
    }

    /** The task templates a new conversation offers, for the signed-in account. */
    private fun loadShowcase() {
        // A missing login service or account gives an empty user id.
        val userId = ServiceManager.get().getService(ILoginService::class.java)?.accountInfo?.userId.orEmpty()
        lifecycleScope.launch {
            val templates = TaskTemplateRepository.load(userId)
            // The mode is resolved when the templates arrive, not when loading starts.
            val items = ShowcaseItems.build(
                mode = resolveCurrentChatMode(),
                desktopControlTitleOverride = null,
                remoteTemplates = templates,
                sendShowcaseCount = TaskTemplateRepository.sendShowcaseCount,
            )
            // If no detail fragment is attached when loading ends, the items are dropped.
            detailFragment?.setShowcaseItems(items)
        }
    }

    /** A template's prompt is sent; the connect-desktop one goes into the input with its attribution armed. */
    internal fun onShowcaseItemClick(item: ShowcaseItem) {
        // SendPrompt sends at once with no attribution. ConnectDesktop only fills the input, so
        // the user still sends it.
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
        // The manager is told about the click before the send starts.
        viewModel.querySuggestManager.onSuggestClicked()
        sendQuery(Gson().toJson(listOf(MessagePart(type = "text", text = text))), text, emptyList(), ACTION_FROM_SUGGEST, null)
    }

    companion object {
        /**
         * executionIntent sets this to "automation".
         */
        const val EXTRA_ENTER_FROM = "extra_enter_from"
        const val EXTRA_CONVERSATION = "extra_conversation"
        const val EXTRA_INITIAL_INPUT_TEXT = "extra_initial_input_text"
        const val EXTRA_AUTOMATION_EXECUTION_ID = "extra_automation_execution_id"
        /**
         * Passed as the agent type on every send from this screen.
         */
        private const val AGENT_TYPE = "solo_agent"
        private const val MENU_ACTION_INDEX = 0
        private const val ACTION_FROM_SUGGEST = "query_suggest"
        private const val ACTION_FROM_SHOWCASE = "showcase"
        private const val ACTION_FROM_START_SERVER = "preview_restart_service"
        /**
         * The extra in which the preview screen returns the URL of the service to restart.
         */
        private const val EXTRA_START_SERVER_URL = "extra_start_server_url"
        /**
         * The confirmStatus value that marks a plan item as still waiting.
         */
        private const val CONFIRM_WAITING = "unconfirmed"
        /**
         * Together with DECISION_SKIP, the decision strings sent to answerCheckpoint from a view's
         * own buttons.
         */
        private const val DECISION_CONFIRM = "confirm"
        private const val DECISION_SKIP = "skip"

        /** Opens the conversation of an automation's run; its deletion here is reported back with the run's id. */
        fun executionIntent(
            context: Context,
            conversation: Conversation,
            taskId: String,
            chatSessionId: String,
            executionId: String,
            taskSource: String? = null,
            cliId: String? = null,
            taskName: String,
            executionTime: String,
            mode: String,
            detailTarget: AutomationTaskDetailNavigation.Target?,
        ): Intent = Intent(context, ConversationActivity::class.java)
            .putExtra(EXTRA_ENTER_FROM, "automation")
            .putExtra(EXTRA_CONVERSATION, conversation)
            .putExtra(EXTRA_AUTOMATION_EXECUTION_ID, executionId)
            .putExtra(AutomationTaskDetailNavigation.EXTRA_TASK_ID, taskId)
            .putExtra(AutomationTaskDetailNavigation.EXTRA_CURRENT_CHAT_SESSION_ID, chatSessionId)
            .putExtra(AutomationTaskDetailNavigation.EXTRA_TASK_SOURCE, taskSource)
            .putExtra(AutomationTaskDetailNavigation.EXTRA_CLI_ID, cliId)
            .putExtra(AutomationTaskDetailNavigation.EXTRA_TASK_TARGET, detailTarget)
            .putExtra("extra_automation_task_name", taskName)
            .putExtra("extra_automation_execution_time", executionTime)
            .putExtra("extra_automation_mode", mode)
    }
}
