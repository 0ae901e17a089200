/*
 * Holds the conversation screen's state in flows and feeds it from two sources: history fetched
 * when a new conversation id arrives, and stream events pushed through a listener registered for
 * the view model's lifetime. Stream pieces are merged into their task's assistant message. That
 * message is then buffered while a send is still inserting its user message, or released through a
 * throttle into the message list and the newMessage flow. The send path in sendMessageInternal
 * shares the pending flag, buffer, current task id and emit timestamp declared here, and both
 * sides change them from coroutines on viewModelScope. Pin, rename, delete and checkpoint calls
 * report their outcome through the toast flow.
 */
package com.bytedance.trae.conversation

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bytedance.keva.Keva
import com.bytedance.trae.applog.api.IApplog
import com.bytedance.trae.conversation.chat.checkpoint.CheckpointDecision
import com.bytedance.trae.conversation.chat.checkpoint.CheckpointSubmissionResult
import com.bytedance.trae.conversation.devices.SelectedDeviceItem
import com.bytedance.trae.conversation.environment.DefaultTaskEnvironmentController
import com.bytedance.trae.conversation.environment.TaskEnvironmentController
import com.bytedance.trae.conversation.feedback.FeedbackConversationAccount
import com.bytedance.trae.conversation.network.ModelCapabilityRepository
import com.bytedance.trae.conversation.network.RemoteModelItem
import com.bytedance.trae.conversation.querysuggest.QuerySuggestManager
import com.bytedance.trae.conversation.tracker.ShowcaseAttribution
import com.bytedance.trae.conversation.widget.ChatMode
import com.bytedance.trae.im.database.DatabaseOpenHelper
import com.bytedance.trae.im.model.ChatMessage
import com.bytedance.trae.im.model.ParsedChatMessage
import com.bytedance.trae.im.model.ParsedTaskContent
import com.bytedance.trae.im.model.ParsedPlanItem
import com.bytedance.trae.im.service.ICancelTaskApi
import com.bytedance.trae.im.service.IConfirmTaskApi
import com.bytedance.trae.network.TraeHttpConnection
import com.bytedance.trae.im.service.CliType
import com.bytedance.trae.im.service.Conversation
import com.bytedance.trae.im.service.IListMessagesService
import com.bytedance.trae.im.service.InitialMessage
import com.bytedance.trae.im.service.Mode
import com.bytedance.trae.im.track.ChatFirstTokenTracker
import com.bytedance.trae.login.api.AccountType
import com.bytedance.trae.login.api.ILoginService
import com.bytedance.trae.multilanguage.R
import com.bytedance.trae.network.FrontierSwitchConfig
import com.bytedance.trae.network.HubNetMessageListener
import com.bytedance.trae.network.response.HttpDataResult
import com.bytedance.trae.utils.logger.TraeLogUtil
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.time.Instant

/**
 * The conversation screen's state: the conversation, its messages (history from the server, then
 * what is sent and the replies streamed over the app's websocket), and its send, pin, rename and
 * delete actions.
 */
class ConversationViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * STREAMING is set when a send succeeds. It returns to IDLE when the current task's stream
     * reports a finished status, and query suggestions read it through a lambda.
     */
    enum class SessionTurnStatus { IDLE, STREAMING }

    internal val gson = Gson()
    /**
     * One key-value repo holds two kinds of entries: the app start time stored under a new
     * conversation's id on its first send, and the model name stored under "model_" plus the id.
     */
    internal val keva: Keva = Keva.getRepo("conversation_open_time")
    private val dbHelper = DatabaseOpenHelper(application)
    /**
     * Shares the view model's scope, so its suggestion work ends when the view model is cleared.
     */
    internal val querySuggestManager = QuerySuggestManager(viewModelScope, dbHelper)

    /**
     * Written by updateConversation, by the first successful send, and by pin and rename results.
     */
    internal val _conversation = MutableStateFlow<Conversation?>(null)
    val conversation: StateFlow<Conversation?> = _conversation.asStateFlow()
    internal val _conversationId = MutableStateFlow<String?>(null)
    val conversationId: StateFlow<String?> = _conversationId.asStateFlow()
    internal val _selectedDevice = MutableStateFlow<SelectedDeviceItem?>(null)
    val selectedDevice: StateFlow<SelectedDeviceItem?> = _selectedDevice.asStateFlow()
    /** Where a new conversation's task runs (device, workspace, cloud code source), restored and remembered. */
    val taskEnvironmentController: TaskEnvironmentController = DefaultTaskEnvironmentController(viewModelScope)
    /**
     * Starts in CODE mode until the screen changes it.
     */
    internal val _currentMode = MutableStateFlow(ChatMode.CODE)
    val currentMode: StateFlow<ChatMode> = _currentMode.asStateFlow()
    /** The model picked for the next send; null sends with the server's automatic choice. */
    internal val selectedModel = MutableStateFlow<RemoteModelItem?>(null)
    /**
     * The send path and the stream handler both write this. It has no public read-only view, so
     * only code in this module reads it.
     */
    internal val _sessionTurnStatus = MutableStateFlow(SessionTurnStatus.IDLE)
    private val _messages = MutableStateFlow<List<ParsedChatMessage>>(emptyList())
    val messages: StateFlow<List<ParsedChatMessage>> = _messages.asStateFlow()
    private val _isAnchorLoading = MutableStateFlow(false)

    /** True while the conversation's messages are loading. */
    val isAnchorLoading: StateFlow<Boolean> = _isAnchorLoading.asStateFlow()
    private val _historyLoadFailed = MutableStateFlow(false)

    /** True once the conversation's messages failed to load, until they are loaded again. */
    val historyLoadFailed: StateFlow<Boolean> = _historyLoadFailed.asStateFlow()
    internal val _shareSelectState = MutableStateFlow(com.bytedance.trae.conversation.chat.share.ShareSelectState())
    val shareSelectState: StateFlow<com.bytedance.trae.conversation.chat.share.ShareSelectState> = _shareSelectState.asStateFlow()
    internal val shareRepository = com.bytedance.trae.conversation.chat.share.ConversationShareRepository()
    /**
     * Set to true just before create-task goes out. Set back to false on a failed create or when
     * the current task's stream finishes.
     */
    private val _isTaskRunning = MutableStateFlow(false)
    val isTaskRunning: StateFlow<Boolean> = _isTaskRunning.asStateFlow()

    /**
     * With no collector, emissions are dropped. The extra buffer of 8 lets emit return without
     * suspending while collectors lag.
     */
    internal val _toastText = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val toastText: SharedFlow<String> = _toastText.asSharedFlow()
    internal val _contentSecurityToastText = MutableSharedFlow<String>(extraBufferCapacity = 8)
    internal val _createTask = MutableSharedFlow<Conversation>(extraBufferCapacity = 8)
    internal val _createTaskFailed = MutableSharedFlow<Unit>(extraBufferCapacity = 8)
    internal val _forceLogout = MutableSharedFlow<Unit>(extraBufferCapacity = 8)
    internal val _sendMessageSuccess = MutableSharedFlow<Pair<ParsedChatMessage, ParsedChatMessage?>>(extraBufferCapacity = 8)
    /**
     * flushStreamingMessage uses tryEmit, so when 16 messages are already buffered for a slow
     * collector the message is missing from this flow, though it is still in messages.
     */
    private val _newMessage = MutableSharedFlow<ParsedChatMessage>(extraBufferCapacity = 16)

    /** Each streamed message as it is shown. */
    val newMessage: SharedFlow<ParsedChatMessage> = _newMessage.asSharedFlow()
    /**
     * Emitted only after the server confirms the delete; the local conversation state is not
     * cleared.
     */
    private val _conversationDeleted = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val conversationDeleted: SharedFlow<Unit> = _conversationDeleted.asSharedFlow()

    /**
     * Set from each successful create-task response. Only stream events for this id end the
     * running state.
     */
    internal var _currentTaskId: String? = null
    /**
     * True from just before create-task until the user message is inserted, or until a failure
     * path or the finally block resets it.
     */
    internal var isUserMessagePending = false
    /**
     * The newest merged agent message held back while a user message is pending. Each new event
     * replaces it rather than queueing.
     */
    internal var bufferedAgentMessage: ParsedChatMessage? = null
    /**
     * Time of the last flush. sendMessageInternal also sets it at insert time, so the first
     * streamed piece waits out the interval.
     */
    internal var lastStreamingEmitTime = 0L
    /**
     * Set by sendMessage and reset to null in sendMessageInternal's finally block.
     */
    internal var createTaskJob: Job? = null
    /**
     * The newest message waiting for a flush. The next event merges onto it first, so pieces keep
     * accumulating before they are shown.
     */
    private var pendingStreamingMessage: ParsedChatMessage? = null
    private var streamingEmitJob: Job? = null
    /**
     * Starts true. It becomes false when a history load starts for a real id or after the first
     * successful send.
     */
    private var newConversation = true

    /**
     * The summary fields are reset by each voice_summary send. submitSummaryPerfReport reads them
     * and reports them once.
     */
    internal var isSummaryTracking = false
    internal var pendingSummaryIsSuccess = false
    internal var summaryStartTimestamp = 0L
    internal var summarySessionId = ""
    internal var summaryCliType: CliType? = null
    internal var summaryMode: Mode? = null
    internal var summaryIsNewSession = false
    internal var summaryDataFirstCharTimestamp = 0L
    internal var summaryCharCount = 0
    /**
     * Guards submitSummaryPerfReport so the render callback and the failure path cannot both
     * report the same send.
     */
    internal var summaryReportSubmitted = false
    /**
     * Cancelled by submitSummaryPerfReport and by each new voice_summary send.
     */
    internal var summaryReportTimeoutJob: Job? = null

    /** A reply's text as the server streams it (proto STREAM_EVENT): a piece of a task's answer and its status. */
    private data class StreamEvent(
        @SerializedName("conversation_id") val conversationId: String? = null,
        @SerializedName("task_id") val taskId: String? = null,
        @SerializedName("content") val content: String? = null,
        @SerializedName("status") val status: String? = null,
        @SerializedName("plan_item") val planItem: ParsedPlanItem? = null,
    )

    /**
     * Other protos are ignored. Malformed JSON is dropped silently. Parsing happens on the
     * caller's thread, and only the merge moves into viewModelScope.
     */
    private val streamListener = object : HubNetMessageListener {
        override fun onMessage(proto: Int, data: String, isConsecutiveSeq: Boolean) {
            if (proto != STREAM_EVENT) return
            val event = runCatching { gson.fromJson(data, StreamEvent::class.java) }.getOrNull() ?: return
            viewModelScope.launch { onStreamEvent(event) }
        }
    }

    /**
     * Registers on a shared listener list, so every live view model receives every stream event
     * and filters by its own conversation id.
     */
    init {
        FrontierSwitchConfig.messageListeners.add(streamListener)
    }

    /**
     * Removes the same instance registered in init, so the shared list no longer holds this view
     * model.
     */
    override fun onCleared() {
        FrontierSwitchConfig.messageListeners.remove(streamListener)
    }

    internal fun isNewConversation(): Boolean = newConversation

    internal fun setNewConversation(isNew: Boolean) {
        newConversation = isNew
    }

    internal fun setTaskRunning(running: Boolean) {
        _isTaskRunning.value = running
    }

    /** Shows a conversation: an existing one's device and history are loaded once per id. */
    fun updateConversation(conversation: Conversation) {
        // Compared before the assignment below. Updating with the same id refreshes the
        // conversation and device but does not reload history.
        val changed = conversation.id != _conversationId.value
        _conversation.value = conversation
        _conversationId.value = conversation.id
        // environment wins over cliType when it is non-null. An unmatched or null value selects
        // REMOTE.
        val type = CliType.entries.firstOrNull { it.value == (conversation.environment ?: conversation.cliType) } ?: CliType.REMOTE
        // A missing cliId becomes an empty device id, which sendMessageInternal sends as null.
        _selectedDevice.value = SelectedDeviceItem(conversation.cliId.orEmpty(), type = type, selectedDirectory = conversation.workspace)
        val id = conversation.id
        // A null or empty id, as for a new conversation, loads nothing and keeps the
        // new-conversation flag.
        if (changed && !id.isNullOrEmpty()) {
            setNewConversation(false)
            viewModelScope.launch { loadHistory(id) }
        }
    }

    /** Loads the conversation's messages again, after a failed load. */
    fun reloadHistory() {
        // Does nothing while no conversation id is known.
        val id = _conversationId.value?.takeIf { it.isNotEmpty() } ?: return
        viewModelScope.launch { loadHistory(id) }
    }

    /**
     * Fetches one page of HISTORY_PAGE_SIZE messages and merges it with what is already shown,
     * keeping anything streamed or sent meanwhile.
     */
    private suspend fun loadHistory(conversationId: String) {
        _historyLoadFailed.value = false
        _isAnchorLoading.value = true
        // The finally clears the loading flag even when the call throws. The exception itself is
        // not caught here.
        val result = try {
            IListMessagesService.listMessagesByAnchorRawCall(conversationId, HISTORY_PAGE_SIZE)
        } finally {
            _isAnchorLoading.value = false
        }
        // Failure covers four cases: a non-Success result, a business response that is not
        // successful, null data, or null messages.
        val messages = (result as? HttpDataResult.Success)?.bizResp?.takeIf { it.isSuccess }?.data?.messages ?: run {
            TraeLogUtil.w(TAG, "loadHistory failed conversation=$conversationId")
            _historyLoadFailed.value = true
            return
        }
        // The server lists newest first; the screen shows them oldest first, then what arrived since.
        val history = messages.reversed().mapNotNull { it.toParsed(conversationId) }
        // Example: history [a, b] and current [b, c] give [a, b, c]. Here b comes from history,
        // and c is kept because it arrived since.
        val ids = history.map { it.messageId }.toSet()
        _messages.value = history + _messages.value.filter { it.messageId !in ids }
    }

    /**
     * Drops a message without an id or role, because upsert and display key on both.
     */
    private fun ChatMessage.toParsed(conversationId: String): ParsedChatMessage? {
        val id = messageId ?: return null
        val role = role ?: return null
        // createdAt is parsed as an ISO-8601 instant. A missing or unparseable value gives 0 for
        // both createdAt and timestamp.
        val created = createdAt?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() } ?: 0L
        // Assistant text becomes the single step of a task content carrying its plan items. Other
        // roles keep the raw content string.
        return ParsedChatMessage(
            messageId = id,
            role = role,
            sessionId = sessionId,
            turnId = turnId,
            messageIndex = messageIndex ?: 0,
            replyToMessageId = replyToMessageId,
            agentType = agentType,
            createdAt = created,
            conversationId = conversationId,
            taskId = taskId,
            content = if (role == "assistant") ParsedTaskContent(taskId, listOfNotNull(content), planItems.orEmpty()) else content,
            timestamp = created,
            parentId = replyToMessageId,
            status = status,
            isHistory = true,
        )
    }

    /** Sends a message in this conversation (or starts one) on the selected device. */
    internal fun sendMessage(
        text: String,
        query: String,
        mode: Mode,
        agentType: String,
        targetSource: String,
        showcaseAttribution: ShowcaseAttribution?,
        attachments: List<String> = emptyList(),
    ) {
        // With no device selected, the send goes to REMOTE with an empty device id.
        val device = _selectedDevice.value ?: SelectedDeviceItem("", type = CliType.REMOTE)
        // The job reference is kept until sendMessageInternal's finally block clears it.
        createTaskJob = viewModelScope.launch {
            // The automatic model is sent as null, so sendMessageInternal picks the AUTO strategy
            // for it.
            sendMessageInternal(
                text = text,
                agentMessage = query,
                conversationId = _conversationId.value,
                device = device,
                mode = mode,
                codeSourceForCreate = taskEnvironmentController.currentCodeSource(),
                selectedModel = selectedModel.value?.takeIf { it.id != RemoteModelItem.auto().id },
                selectedModelName = null,
                useFastRequest = false,
                workspaceFields = CreateTaskWorkspaceFields(workspaceDir = device.selectedDirectory, projectId = device.projectId),
                localCommonParamsStr = "",
                agentType = agentType,
                cliConversationId = _conversation.value?.cliConversationId,
                targetSource = targetSource,
                feedbackConversationAccount = FeedbackConversationAccount.current(),
                showcaseAttribution = showcaseAttribution,
                attachments = attachments,
            )
        }
    }

    /** Adds messages, or replaces those with the same id where they stand. */
    internal fun upsertMessages(list: List<ParsedChatMessage>) {
        // Positions are preserved on replace. Example: current [a, b] upserted with [b', c] gives
        // [a, b', c]. The lookup scans the list for every message.
        val current = _messages.value.toMutableList()
        for (message in list) {
            val index = current.indexOfFirst { it.messageId == message.messageId }
            if (index >= 0) current[index] = message else current.add(message)
        }
        _messages.value = current
    }

    /**
     * Non-string content, such as a task content, is saved as null. A database failure is logged
     * and never reaches the send.
     */
    internal fun persistUserMessage(conversationId: String, message: ParsedChatMessage) {
        runCatching {
            dbHelper.saveMessage(conversationId, message.messageId, message.role, message.content as? String, message.timestamp)
        }.onFailure { TraeLogUtil.w(TAG, "persistUserMessage failed", it) }
    }

    /** A piece of a reply: appended to its task's message in the order the websocket delivers. */
    private fun onStreamEvent(event: StreamEvent) {
        // Merges one piece into the task's assistant message, then routes it to the buffer or the
        // throttle and ends the turn on a finished status.
        val cid = _conversationId.value
        // Events for other conversations are ignored, as is every event while this screen has no
        // conversation id.
        if (cid.isNullOrEmpty() || event.conversationId != cid) return
        val taskId = event.taskId?.takeIf { it.isNotEmpty() } ?: return
        fun ParsedChatMessage.ofTask() = takeIf { it.isAssistantMessage() && it.taskContent?.taskId == taskId }
        // Lookup order: the unflushed message, then the buffered one, then the last shown message
        // of the task. Only when none exists is a new placeholder made, using the same id form the
        // send path gives its placeholder.
        val current = pendingStreamingMessage?.ofTask() ?: bufferedAgentMessage?.ofTask()
            ?: _messages.value.lastOrNull { it.ofTask() != null }
            ?: ParsedChatMessage(messageId = "placeholder_$taskId", role = "assistant", conversationId = cid, taskId = taskId,
                content = ParsedTaskContent(taskId), timestamp = System.currentTimeMillis())
        val content = current.taskContent ?: ParsedTaskContent(taskId)
        val piece = event.content.orEmpty()
        // First-token timing fires on the first non-empty piece for a task whose content has no
        // steps yet.
        if (content.steps.isEmpty() && piece.isNotEmpty()) ChatFirstTokenTracker.onFirstToken(taskId)
        val planItem = event.planItem
        // A plan item with the same id is removed and appended, so an updated item moves to the
        // end. Example: items [p1, p2] updated with p1 give [p2, p1].
        val withTool = if (planItem == null) content else content.copy(planItems = content.planItems.filterNot { it.id == planItem.id } + planItem)
        // An empty piece adds no step. A null status keeps the message's previous status.
        val next = current.copy(
            taskId = current.taskId ?: taskId,
            content = if (piece.isEmpty()) withTool else withTool.copy(steps = withTool.steps + piece),
            status = event.status ?: current.status,
        )
        // While the send has not inserted its user message, the merged message waits here and is
        // replayed afterwards.
        if (isUserMessagePending) {
            bufferedAgentMessage = next
        } else {
            emitStreamingThrottled(next)
        }
        // Events of other tasks are still shown but leave the running state alone.
        if (next.status in FINISHED_STATUSES && taskId == _currentTaskId) {
            setTaskRunning(false)
            _sessionTurnStatus.value = SessionTurnStatus.IDLE
            val session = _conversation.value?.cliConversationId
            // Suggestions are requested only when the task completes and the conversation has a
            // cli session id.
            if (next.status == "completed" && !session.isNullOrEmpty()) {
                querySuggestManager.onTaskDone(
                    cliConversationId = session,
                    lastMessageId = next.messageId,
                    recommendScene = RECOMMEND_SCENE,
                    model = "",
                    isStreaming = { _sessionTurnStatus.value == SessionTurnStatus.STREAMING },
                    getCurrentLastMessageId = { _messages.value.lastOrNull()?.messageId.orEmpty() },
                )
            }
        }
    }

    /** Shows a streamed message at most every [STREAMING_EMIT_INTERVAL_MS]; a finished one at once. */
    internal fun emitStreamingThrottled(message: ParsedChatMessage) {
        // Only the newest message is kept, because each one already holds all pieces so far.
        pendingStreamingMessage = message
        // Example: with a 50 ms interval and the last flush at 1000, an event at 1020 waits 30 ms,
        // while one at 1060 gives -10 and flushes at once.
        val wait = STREAMING_EMIT_INTERVAL_MS - (System.currentTimeMillis() - lastStreamingEmitTime)
        if (message.status in FINISHED_STATUSES || wait <= 0) {
            streamingEmitJob?.cancel()
            flushStreamingMessage()
            return
        }
        // An active job will flush whatever is pending when it fires, so a second job is not
        // started.
        if (streamingEmitJob?.isActive == true) return
        streamingEmitJob = viewModelScope.launch {
            delay(wait)
            flushStreamingMessage()
        }
    }

    private fun flushStreamingMessage() {
        // Nothing is pending when an immediate flush already took the message.
        val message = pendingStreamingMessage ?: return
        pendingStreamingMessage = null
        lastStreamingEmitTime = System.currentTimeMillis()
        upsertMessages(listOf(message))
        // The list is updated before the event, so collectors of newMessage find the message
        // already in messages.
        _newMessage.tryEmit(message)
    }

    /** Sends the user's answer to a checkpoint: approve goes on with the plan item, cancel stops the task. */
    fun submitCheckpointDecision(decision: CheckpointDecision) {
        // Does nothing while no conversation id is known.
        val conversationId = _conversationId.value ?: return
        viewModelScope.launch {
            // Approve goes through the confirm API with the approve decision string. Cancel goes
            // through the cancel API.
            val result = when (decision) {
                is CheckpointDecision.Approve -> IConfirmTaskApi.safeCall { it.confirmTaskForDecision(conversationId, decision, DECISION_APPROVE, null) }
                is CheckpointDecision.Cancel -> TraeHttpConnection.safeCall("cancel_task", ICancelTaskApi::class.java, call = { api: ICancelTaskApi ->
                    api.cancelTaskForDecision(conversationId, decision)
                })
            }
            // A success is silent. Any other result shows the retry toast.
            if (result !is HttpDataResult.Success) _toastText.emit(text(R.string.trae_conversation_checkpoint_confirm_failed_retry))
        }
    }

    /** Sends a checkpoint's answer as its dialog gives it (confirm or skip, with the view's params) and says whether the server took it. */
    internal suspend fun answerCheckpoint(decision: CheckpointDecision, decisionStr: String, params: String?): CheckpointSubmissionResult {
        // Without a conversation id it fails with no message to show.
        val conversationId = _conversationId.value ?: return CheckpointSubmissionResult.Failed()
        val result = IConfirmTaskApi.safeCall { it.confirmTaskForDecision(conversationId, decision, decisionStr, params) }
        return if (result is HttpDataResult.Success) CheckpointSubmissionResult.Accepted
        else CheckpointSubmissionResult.Failed(text(R.string.trae_conversation_checkpoint_confirm_failed_retry))
    }

    fun pinConversation() = setPinned(true)

    fun unpinConversation() = setPinned(false)

    /**
     * Shows one of four toasts, chosen by the pin direction and by success.
     */
    private fun setPinned(pinned: Boolean) {
        val id = _conversationId.value ?: return
        viewModelScope.launch {
            val result = TaskDomainConversationMutationClient.setPinned(id, pinned)
            val success = result is TaskDomainConversationMutationResult.Success
            if (success) {
                // The server's conversation is preferred. A success with no conversation falls
                // back to a local copy with the flag set.
                _conversation.value = (result as TaskDomainConversationMutationResult.Success).conversation
                    ?: _conversation.value?.copy(isPinned = pinned)
            }
            _toastText.emit(text(when {
                pinned && success -> R.string.trae_conversation_toast_pin_success
                pinned -> R.string.trae_conversation_toast_pin_failed
                success -> R.string.trae_conversation_toast_unpin_success
                else -> R.string.trae_conversation_toast_unpin_failed
            }))
        }
    }

    /**
     * On success the server's conversation replaces the local one, or the local copy gets the new
     * title. Either way a toast reports the outcome.
     */
    fun renameConversation(title: String) {
        val id = _conversationId.value ?: return
        viewModelScope.launch {
            val result = TaskDomainConversationMutationClient.rename(id, title)
            if (result is TaskDomainConversationMutationResult.Success) {
                _conversation.value = result.conversation ?: _conversation.value?.copy(title = title)
                _toastText.emit(text(R.string.trae_conversation_toast_rename_success))
            } else {
                _toastText.emit(text(R.string.trae_conversation_toast_rename_failed))
            }
        }
    }

    /**
     * A failed delete keeps the screen open and only shows the failure toast.
     */
    fun deleteConversation() {
        val id = _conversationId.value ?: return
        viewModelScope.launch {
            if (TaskDomainConversationMutationClient.delete(id) is TaskDomainConversationMutationResult.Success) {
                _toastText.emit(text(R.string.trae_conversation_toast_delete_success))
                _conversationDeleted.emit(Unit)
            } else {
                _toastText.emit(text(R.string.trae_conversation_toast_delete_failed))
            }
        }
    }

    private fun text(id: Int): String = getApplication<Application>().getString(id)

    /**
     * A missing login service or account info counts as not internal.
     */
    internal fun isInternalUser(): Boolean =
        ServiceManager.get().getService(ILoginService::class.java)?.accountInfo?.accountType == AccountType.BYTEDANCE

    /**
     * A blank rule name gives the generic blocked text. Otherwise the rule name is formatted into
     * it.
     */
    internal fun contentSecurityBlockedText(rule: String?): String =
        if (rule.isNullOrBlank()) text(R.string.imkit_error_enterprise_content_security_blocked)
        else getApplication<Application>().getString(R.string.imkit_error_enterprise_content_security_blocked_with_rule_name, rule)

    internal fun buildParallelLimitMessage(limit: Int): String =
        getApplication<Application>().getString(R.string.trae_conversation_parallel_limit, limit)

    /** No model is picked on this screen, so a refused model has no fallback to offer: the send's own codes apply. */
    internal fun handleModelUnavailableCreateTaskErrorIfNeeded(
        code: Long,
        msg: String?,
        errorData: JsonElement?,
        device: SelectedDeviceItem,
        mode: Mode,
    ): Boolean = false

    /**
     * Always false, so sendMessageInternal's own code switch handles every business code.
     */
    internal fun handleCreateTaskErrorWithoutModelFallbackIfNeeded(code: Long, msg: String?, errorData: JsonElement?): Boolean = false

    /** Remembers the model a conversation's task ran with, for its next send. */
    internal fun cacheTaskModelSelection(device: SelectedDeviceItem, mode: Mode, conversationId: String?, agentType: String, model: RemoteModelItem?) {
        // A send without a conversation id stores nothing.
        if (conversationId.isNullOrEmpty()) return
        // Only the model name is stored. A null model stores an empty string.
        keva.storeString("model_$conversationId", model?.name.orEmpty())
    }

    /**
     * The reasoning effort level is looked up by the model's name.
     */
    internal fun toCreateTaskCustomModel(model: RemoteModelItem): InitialMessage.CustomModel =
        InitialMessage.CustomModel(model.name, ModelCapabilityRepository.getReasoningEffortLevel(model.name))

    internal fun submitSummaryPerfReport(isSuccess: Boolean) {
        // Runs once per voice_summary send. sendMessageInternal clears this guard when such a send
        // starts.
        if (summaryReportSubmitted) return
        summaryReportSubmitted = true
        isSummaryTracking = false
        // Cancelling the timeout keeps it from reporting the same send again.
        summaryReportTimeoutJob?.cancel()
        // A reporting failure is swallowed so it cannot break the send or the render callback.
        runCatching {
            IApplog.reportEvent("voice_summary_perf", JSONObject().apply {
                put("is_success", isSuccess)
                put("session_id", summarySessionId)
                put("cli_type", summaryCliType?.value.orEmpty())
                put("mode", summaryMode?.value.orEmpty())
                put("is_new_session", summaryIsNewSession)
                // Duration runs from the send's start to this report. Example: a start at 1000 and
                // a report at 4500 give 3500.
                put("duration", System.currentTimeMillis() - summaryStartTimestamp)
                put("char_count", summaryCharCount)
            })
        }
    }

    /** No upgrade reminder is held back on this screen, so there is nothing to show after a send. */
    internal fun flushPendingUpgradeReminderIfAllowed() = Unit

    private companion object {
        const val TAG = "ConversationViewModel"
        const val STREAM_EVENT = 3
        const val RECOMMEND_SCENE = "task_done"
        const val DECISION_APPROVE = "approve"
        const val HISTORY_PAGE_SIZE = 50
        const val STREAMING_EMIT_INTERVAL_MS = 50L
        /**
         * Any of these statuses ends a turn. Only completed also triggers query suggestions.
         */
        val FINISHED_STATUSES = setOf("completed", "failed", "canceled")
    }
}
