/*
 * Sends one user message by creating an agent task on the server and then showing the result
 * locally. The text first passes a content-security pre-filter, which may block it, rewrite it or
 * let it through unchanged. Next a CreateTaskRequest is built from the device, mode, model,
 * workspace and source settings and sent with ICreateAgentTask.createAgentTaskRawCall. Business
 * and HTTP error codes become toasts, logout events and failure reports. On business code 200, the
 * ViewModel adopts the conversation, persists the user message and inserts an assistant
 * placeholder. The flags isUserMessagePending and bufferedAgentMessage are set before the request
 * and cleared after insertion or in the finally block, so buffered agent output is emitted only
 * after the user message.
 */
package com.bytedance.trae.conversation

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.conversation.billing.BillingUpgradePromptCoordinator
import com.bytedance.trae.conversation.devices.SelectedDeviceItem
import com.bytedance.trae.conversation.environment.CodeCloudSourcePreference
import com.bytedance.trae.conversation.feedback.FeedbackConversationAccount
import com.bytedance.trae.conversation.feedback.RecentFeedbackConversationStore
import com.bytedance.trae.conversation.network.ModelCapabilityRepository
import com.bytedance.trae.conversation.network.RemoteModelItem
import com.bytedance.trae.conversation.network.TaskTemplateRepository
import com.bytedance.trae.conversation.perf.VoiceSummaryRenderTracker
import com.bytedance.trae.conversation.tracker.CreateTaskMonitor
import com.bytedance.trae.conversation.tracker.ShowcaseAttribution
import com.bytedance.trae.conversation.tracker.TraeAITracker
import com.bytedance.trae.im.model.MessagePart
import com.bytedance.trae.im.model.ParsedChatMessage
import com.bytedance.trae.im.model.ParsedTaskContent
import com.bytedance.trae.im.service.CliType
import com.bytedance.trae.im.service.Conversation
import com.bytedance.trae.im.service.ConversationSource
import com.bytedance.trae.im.service.CreateTaskRequest
import com.bytedance.trae.im.service.ICreateAgentTask
import com.bytedance.trae.im.service.IMService
import com.bytedance.trae.im.service.InitialMessage
import com.bytedance.trae.im.service.Mode
import com.bytedance.trae.im.service.ModelSelectionStrategy
import com.bytedance.trae.im.service.Source
import com.bytedance.trae.im.service.tenant.ContentSecurityMessageProcessResult
import com.bytedance.trae.im.service.tenant.TenantUserConfigRepository
import com.bytedance.trae.im.track.AgentMonitor
import com.bytedance.trae.im.track.ChatFirstTokenTracker
import com.bytedance.trae.multilanguage.I18nTextProvider
import com.bytedance.trae.multilanguage.R
import com.bytedance.trae.network.response.HttpDataResult
import com.bytedance.trae.utils.logger.TraeLogUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID

/**
 * Passes a create-task outcome to TraeAITracker.trackTaskCreateResult, reordering the arguments
 * into that method's order. success is 1 for a created task and 0 on the failure paths below.
 * message carries the business or HTTP code as text, or is empty on success.
 */
private fun reportTaskCreateResult(
    useFastRequest: Boolean,
    deviceTypeStr: String,
    modeStr: String,
    targetSource: String,
    showcaseAttribution: ShowcaseAttribution?,
    success: Int,
    message: String
) = TraeAITracker.trackTaskCreateResult(
    deviceTypeStr, useFastRequest, success, modeStr, message,
    targetSource, showcaseAttribution
)

/**
 * Runs one send from content filtering through task creation to local message insertion. It is a
 * ViewModel extension so it can read and write the ViewModel's flows and flags. text is what the
 * local user message shows. agentMessage is the query sent to the server, and it is also parsed as
 * a JSON list of MessagePart. Results reach observers only through emitted events such as
 * _createTask, _sendMessageSuccess, _toastText, _forceLogout and _createTaskFailed.
 */
internal suspend fun ConversationViewModel.sendMessageInternal(
    text: String,
    agentMessage: String,
    conversationId: String?,
    device: SelectedDeviceItem,
    mode: Mode,
    codeSourceForCreate: CodeCloudSourcePreference?,
    selectedModel: RemoteModelItem?,
    selectedModelName: String?,
    useFastRequest: Boolean,
    workspaceFields: CreateTaskWorkspaceFields,
    localCommonParamsStr: String,
    agentType: String,
    cliConversationId: String?,
    targetSource: String,
    feedbackConversationAccount: FeedbackConversationAccount?,
    showcaseAttribution: ShowcaseAttribution?,
    attachments: List<String> = emptyList(),
) {
    // The outer try exists for its finally block. That block resets createTaskJob and any leftover
    // pending-message state on every exit, including each early return and any thrown exception.
    try {
        // Suspends until the billing prompt coordinator is ready, before any filtering or request
        // work; the finally block later calls flushPendingUpgradeReminderIfAllowed.
        BillingUpgradePromptCoordinator.awaitReady()

        // Shadowed as vars so a desensitized filter result can replace both the displayed text and
        // the server query for the rest of the method.
        var text = text
        var agentMessage = agentMessage

        // The config returned for this key is handed to the content filter as its multimodal
        // configuration.
        val multimodalConfig = TenantUserConfigRepository.triggerRefreshIfNeeded("content_security_pre_filter")
        // The filter runs on Dispatchers.Default and examines agentMessage, the server query, not
        // the display text.
        val inputSecurityResult = withContext(Dispatchers.Default) {
            ContentSecurityMessageProcessor.processOutgoingMessage(
                originalDisplayContent = agentMessage,
                multimodalConfig = multimodalConfig
            )
        }
        // Stays null unless the input was desensitized. It is later attached as riskTag on the
        // placeholder assistant message, so the reply created from a rewritten query carries the
        // tag.
        var createTaskRiskTag: String? = null
        when (inputSecurityResult) {
            ContentSecurityMessageProcessResult.Passed -> Unit
            is ContentSecurityMessageProcessResult.Desensitized -> {
                // The desensitized result supplies two separate values: text for the local message
                // and query for the request sent to the server.
                text = inputSecurityResult.text
                agentMessage = inputSecurityResult.query
                createTaskRiskTag = "content_filter_input_desensitized"
            }
            is ContentSecurityMessageProcessResult.Blocked -> {
                TraeLogUtil.w(
                    "ConversationViewModel",
                    "sendMessageInternal: content security pre filter blocked, rule=${inputSecurityResult.detail.ruleName}, detail=${inputSecurityResult.detail.ruleDetailName}"
                )
                // Uses tryEmit, which does not suspend, unlike the emit of the failure event on
                // the next line.
                _contentSecurityToastText.tryEmit(contentSecurityBlockedText(inputSecurityResult.detail.ruleName))
                _createTaskFailed.emit(Unit)
                // Returning here skips task creation entirely. The running flag and pending state
                // have not been set yet, so the finally block has nothing of this send to undo.
                return
            }
            is ContentSecurityMessageProcessResult.Error -> {
                // A filter error is only logged: the send continues with the original text and
                // query, just as for Passed.
                TraeLogUtil.w(
                    "ConversationViewModel",
                    "sendMessageInternal: content security pre filter error, rule=${inputSecurityResult.detail.ruleName}, detail=${inputSecurityResult.detail.ruleDetailName}, message=${inputSecurityResult.detail.message}"
                )
            }
        }

        // A non-blank conversationId argument wins; otherwise the ViewModel's current id is used,
        // which can still be null for a new conversation. For example, conversationId = "  " falls
        // through to _conversationId.value.
        val cid = when {
            !conversationId.isNullOrBlank() -> conversationId
            else -> _conversationId.value
        }
        // A repository source is attached only for a REMOTE device in CODE mode, with a preference
        // that has both a non-empty repoUrl and branch. Any missing piece yields null, and the
        // request then carries no source. The provider defaults to "github" when the preference
        // has none.
        val source = if (device.type == CliType.REMOTE && mode == Mode.CODE) {
            codeSourceForCreate?.let {
                val repoUrl = it.repoUrl
                val branch = it.branch
                if (!repoUrl.isNullOrEmpty() && !branch.isNullOrEmpty()) {
                    Source(
                        repoUrl = repoUrl,
                        repoName = it.repoName,
                        branch = branch,
                        provider = it.provider ?: "github"
                    )
                } else null
            }
        } else null

        // Called once per send attempt, before the request is built, whether or not creation later
        // succeeds.
        TaskTemplateRepository.add(1)

        // A temporary key for first-token tracking, because the real task id is only known once
        // the server answers. It is later migrated to the real id or removed on each failure path.
        val pendingTaskId = "pending_${System.nanoTime()}"
        run {
            // Defaults when the query cannot be parsed: treat as text, no images.
            var hasText = true
            // Parses the query as a JSON list of MessagePart to count image parts and detect any
            // text part. Any parse failure gives imageCount 0 and leaves hasText true. For
            // example, one text part and two image parts give hasText = true and imageCount = 2.
            val imageCount: Int = try {
                val msgList: List<MessagePart> =
                    Gson().fromJson(agentMessage, object : TypeToken<List<MessagePart>>() {}.type)
                hasText = msgList.any { it.type == "text" }
                msgList.count { it.type == "image" }
            } catch (e: Throwable) {
                0
            }
            // A new conversation reports an empty session id here, since cid is still null.
            val sessionId: String = cid.orEmpty()
            // Prefers the selected model object's name over the separately passed name, the same
            // precedence as the model field of InitialMessage below.
            val modelName: String = selectedModel?.name ?: selectedModelName.orEmpty()
            ChatFirstTokenTracker.onSendMessage(pendingTaskId, sessionId, modelName, hasText, imageCount)
        }

        // When the credits policy is enabled, the automatic express choice is ignored: the second
        // argument becomes false and the policy flag is passed as the third.
        val usePrePlanByDefault = TocCreditsPolicy.isEnabled()
        val resolvedUseFastRequest = TocCreditsPolicy.resolveUseFastRequest(
            useFastRequest,
            !usePrePlanByDefault && ExpressPassBenefitManager.isAutoUseExpress(),
            usePrePlanByDefault
        )
        // An IDE device is sent as LOCAL, with an empty mode string and the workspace projectId.
        // Any other device keeps its own type and mode.value, and projectId is null.
        val isIdeSwitchRun = device.type == CliType.IDE
        val deviceType = if (isIdeSwitchRun) CliType.LOCAL else device.type
        val createRequestMode = if (isIdeSwitchRun) "" else mode.value
        val initialMessage = InitialMessage(
            attachments,
            model = selectedModel?.name ?: selectedModelName,
            intelligentAgent = agentType,
            query = agentMessage,
            commonParameters = localCommonParamsStr.takeIf { it.isNotEmpty() },
            useFastRequest = resolvedUseFastRequest,
            modelSelectionStrategy = when {
                // No selected model means AUTO. A model with max capability that
                // ModelCapabilityRepository enables for its name means MAX. Any other selected
                // model, including one whose capability is not enabled, is MANUAL.
                selectedModel == null -> ModelSelectionStrategy.AUTO
                selectedModel.hasMaxCapability && ModelCapabilityRepository.isMaxEnabled(selectedModel.name) ->
                    ModelSelectionStrategy.MAX
                else -> ModelSelectionStrategy.MANUAL
            },
            customModel = selectedModel?.let { toCreateTaskCustomModel(it) }
        )
        // An empty device id is sent as null rather than "", an empty common-parameters string
        // likewise, and clientType is always "mobile".
        val createRequest = CreateTaskRequest(
            id = cid,
            deviceId = device.id.takeIf { it.isNotEmpty() },
            deviceType = deviceType,
            mode = createRequestMode,
            workSpaceDir = workspaceFields.workspaceDir,
            source = source,
            clientType = "mobile",
            workSpaceFolders = workspaceFields.workspaceFolders,
            initialMessage = initialMessage,
            projectId = workspaceFields.projectId.takeIf { isIdeSwitchRun }
        )

        // Set before the network call, together with the pending flag. The failure branches below
        // reset the running state with setTaskRunning(false).
        setTaskRunning(true)
        // Cleared only after the user message is inserted, or by the generic failure path or the
        // finally block. While it is set, the code below treats bufferedAgentMessage as held back
        // for later emission.
        isUserMessagePending = true

        try {
            // For voice_summary sends, the summary timestamps, counters and report flags are reset
            // and any earlier timeout job is cancelled before isSummaryTracking turns on. This
            // keeps a previous summary's values out of this one.
            if (agentType == "voice_summary") {
                summaryStartTimestamp = System.currentTimeMillis()
                summarySessionId = cliConversationId ?: ""
                summaryCliType = device.type
                summaryMode = mode
                // True when no conversation id is known yet, that is, when this send will start a
                // new session.
                summaryIsNewSession = (cid.isNullOrEmpty())
                summaryDataFirstCharTimestamp = 0L
                summaryCharCount = 0
                summaryReportSubmitted = false
                pendingSummaryIsSuccess = false
                summaryReportTimeoutJob?.cancel()
                summaryReportTimeoutJob = null
                isSummaryTracking = true
            }
        } catch (e: Throwable) { }

        // Called with cid, which may be null when the send starts a new conversation.
        AgentMonitor.onUserMessageStart(cid)

        // The raw call returns the parsed result together with errorData and errorDetail. The
        // error handlers below read these alongside the business code.
        val rawResult = ICreateAgentTask.createAgentTaskRawCall(createRequest)
            // Labels used only for reporting: IDE becomes "ide", LOCAL becomes "pc" and every
            // other type becomes "cloud_sandbox". They come from the original device.type, not the
            // remapped deviceType sent in the request.
            val deviceTypeStr = when {
                device.type == CliType.IDE -> "ide"
                device.type == CliType.LOCAL -> "pc"
                else -> "cloud_sandbox"
            }
            val modeStr = mode.value
            when (val result = rawResult.result) {
                is HttpDataResult.Success -> {
                    val bizResp = result.bizResp
                    // Every non-200 business code is reported to CreateTaskMonitor first,
                    // including the codes that the specific branches below handle.
                    if (bizResp.code != 200L) {
                        CreateTaskMonitor.report(
                            bizResp.code,
                            _conversationId.value,
                            _currentTaskId,
                            deviceTypeStr,
                            modeStr,
                            targetSource
                        )
                    }
                    // Two handler checks run before the code switch. When either returns true it
                    // has handled the error, and this function only undoes local state, emits
                    // failure, reports and returns. The message passed falls back from
                    // activityMessage to message to msg.
                    if (handleModelUnavailableCreateTaskErrorIfNeeded(bizResp.code, bizResp.activityMessage ?: bizResp.message ?: bizResp.msg, rawResult.errorData, device, mode)) {
                        ChatFirstTokenTracker.removeTaskId(pendingTaskId)
                        setTaskRunning(false)
                        _createTaskFailed.emit(Unit)
                        reportTaskCreateResult(resolvedUseFastRequest, deviceTypeStr, modeStr, targetSource, showcaseAttribution, 0, bizResp.code.toString())
                        return
                    }
                    // Consulted only after the model-unavailable handler declined; this one
                    // receives no device or mode.
                    if (handleCreateTaskErrorWithoutModelFallbackIfNeeded(bizResp.code, bizResp.activityMessage ?: bizResp.message ?: bizResp.msg, rawResult.errorData)) {
                        ChatFirstTokenTracker.removeTaskId(pendingTaskId)
                        setTaskRunning(false)
                        _createTaskFailed.emit(Unit)
                        reportTaskCreateResult(resolvedUseFastRequest, deviceTypeStr, modeStr, targetSource, showcaseAttribution, 0, bizResp.code.toString())
                        return
                    }
                    // Once both handlers decline, 200 continues to the task handling below. Every
                    // other code branch removes the pending tracking id, resets the running flag,
                    // emits _createTaskFailed, reports failure and returns.
                    when (bizResp.code) {
                        200L -> {
                            reportTaskCreateResult(resolvedUseFastRequest, deviceTypeStr, modeStr, targetSource, showcaseAttribution, 1, "")
                        }

                        // Shows a toast and a failure event only; unlike 40141 and 4010, the user
                        // is not logged out.
                        40142L -> {
                            // Removing the pending id keeps the first-token tracker from holding
                            // an entry for a task that was never created.
                            ChatFirstTokenTracker.removeTaskId(pendingTaskId)
                            setTaskRunning(false)
                            TraeLogUtil.e("ConversationViewModel", "sendMessageInternal: risk control rejected, code=${bizResp.code}, msg=${bizResp.message}")
                            _toastText.emit(
                                I18nTextProvider.getString(
                                    AppHost.application.resources,
                                    R.string.imkit_error_abnormal_account_limit
                                )
                            )
                            _createTaskFailed.emit(Unit)
                            reportTaskCreateResult(resolvedUseFastRequest, deviceTypeStr, modeStr, targetSource, showcaseAttribution, 0, bizResp.code.toString())
                            return
                        }

                        // Besides the toast, these codes emit _forceLogout before the failure
                        // event.
                        40141L, 4010L -> {
                            ChatFirstTokenTracker.removeTaskId(pendingTaskId)
                            setTaskRunning(false)
                            TraeLogUtil.e("ConversationViewModel", "sendMessageInternal: risk control logout, code=${bizResp.code}, msg=${bizResp.message}")
                            _toastText.emit(
                                I18nTextProvider.getString(
                                    AppHost.application.resources,
                                    R.string.imkit_error_abnormal_account_logout
                                )
                            )
                            _forceLogout.emit(Unit)
                            _createTaskFailed.emit(Unit)
                            reportTaskCreateResult(resolvedUseFastRequest, deviceTypeStr, modeStr, targetSource, showcaseAttribution, 0, bizResp.code.toString())
                            return
                        }

                        // Code 500 shows the same retry text as unknown codes in the else branch.
                        500L -> {
                            ChatFirstTokenTracker.removeTaskId(pendingTaskId)
                            setTaskRunning(false)
                            _toastText.emit(
                                AppHost.application.getString(R.string.trae_conversation_send_retry)
                            )
                            _createTaskFailed.emit(Unit)
                            reportTaskCreateResult(resolvedUseFastRequest, deviceTypeStr, modeStr, targetSource, showcaseAttribution, 0, bizResp.code.toString())
                            return
                        }

                        991100L -> {
                            ChatFirstTokenTracker.removeTaskId(pendingTaskId)
                            setTaskRunning(false)
                            TraeLogUtil.e("ConversationViewModel", "sendMessageInternal: desktop version too low, code=${bizResp.code}")
                            _toastText.emit(AppHost.application.getString(R.string.trae_conversation_desktop_version_too_low))
                            _createTaskFailed.emit(Unit)
                            reportTaskCreateResult(resolvedUseFastRequest, deviceTypeStr, modeStr, targetSource, showcaseAttribution, 0, bizResp.code.toString())
                            return
                        }

                        // A non-blank activityMessage from the server takes the place of the
                        // localized overloaded text; 991209 uses the same fallback.
                        4050L -> {
                            ChatFirstTokenTracker.removeTaskId(pendingTaskId)
                            setTaskRunning(false)
                            TraeLogUtil.e("ConversationViewModel", "sendMessageInternal: model overloaded, code=${bizResp.code}")
                            val activityMessage = bizResp.activityMessage?.takeIf { it.isNotBlank() }
                            _toastText.emit(
                                activityMessage
                                    ?: I18nTextProvider.getString(
                                        AppHost.application.resources,
                                        R.string.imkit_error_model_overloaded
                                    )
                            )
                            _createTaskFailed.emit(Unit)
                            reportTaskCreateResult(resolvedUseFastRequest, deviceTypeStr, modeStr, targetSource, showcaseAttribution, 0, bizResp.code.toString())
                            return
                        }
                        991208L -> {
                            ChatFirstTokenTracker.removeTaskId(pendingTaskId)
                            setTaskRunning(false)
                            TraeLogUtil.e("ConversationViewModel", "sendMessageInternal: append message not allowed, code=${bizResp.code}")
                            _toastText.emit(AppHost.application.getString(R.string.trae_conversation_append_not_allowed))
                            _createTaskFailed.emit(Unit)
                            reportTaskCreateResult(resolvedUseFastRequest, deviceTypeStr, modeStr, targetSource, showcaseAttribution, 0, bizResp.code.toString())
                            return
                        }
                        991209L -> {
                            ChatFirstTokenTracker.removeTaskId(pendingTaskId)
                            setTaskRunning(false)
                            TraeLogUtil.e("ConversationViewModel", "sendMessageInternal: insufficient resources, code=${bizResp.code}")
                            val activityMessage = bizResp.activityMessage?.takeIf { it.isNotBlank() }
                            _toastText.emit(
                                activityMessage
                                    ?: I18nTextProvider.getString(
                                        AppHost.application.resources,
                                        R.string.imkit_error_insufficient_resources
                                    )
                            )
                            _createTaskFailed.emit(Unit)
                            reportTaskCreateResult(resolvedUseFastRequest, deviceTypeStr, modeStr, targetSource, showcaseAttribution, 0, bizResp.code.toString())
                            return
                        }

                        // 2900105 selects the IDE-specific offline text; 2900101 selects the
                        // general one.
                        2900101L, 2900105L -> {
                            ChatFirstTokenTracker.removeTaskId(pendingTaskId)
                            setTaskRunning(false)
                            TraeLogUtil.e("ConversationViewModel", "sendMessageInternal: device offline, code=${bizResp.code}")
                            val offlineMsg = when (bizResp.code) {
                                2900105L -> R.string.trae_conversation_ide_device_offline
                                else -> R.string.trae_conversation_device_offline
                            }
                            _toastText.emit(AppHost.application.getString(offlineMsg))
                            _createTaskFailed.emit(Unit)
                            reportTaskCreateResult(resolvedUseFastRequest, deviceTypeStr, modeStr, targetSource, showcaseAttribution, 0, bizResp.code.toString())
                            return
                        }

                        // The toast depends on errorDetail.blockReason. 1 and 3 pick fixed texts,
                        // and 2 builds the limit message from errorDetail.limit. For any other or
                        // missing reason, limit defaults to 2 when errorDetail is null, and a
                        // limit of 0 or below shows the no-access text instead. For example, with
                        // no errorDetail the toast is buildParallelLimitMessage(2), while
                        // blockReason 0 with limit 0 gives no-access.
                        991502L -> {
                            ChatFirstTokenTracker.removeTaskId(pendingTaskId)
                            setTaskRunning(false)
                            TraeLogUtil.e("ConversationViewModel", "sendMessageInternal: parallel limit reached, conversationId=${_conversationId.value}, code=${bizResp.code}, msg=${bizResp.message}")
                            val errorDetail = rawResult.errorDetail
                            val msg = when (errorDetail?.blockReason) {
                                1 -> AppHost.application.getString(R.string.trae_conversation_no_access)
                                3 -> AppHost.application.getString(R.string.trae_conversation_not_in_activity_time)
                                2 -> buildParallelLimitMessage(errorDetail!!.limit)
                                else -> {
                                    val limit = errorDetail?.limit ?: 2
                                    if (limit > 0) buildParallelLimitMessage(limit)
                                    else AppHost.application.getString(R.string.trae_conversation_no_access)
                                }
                            }
                            _toastText.emit(msg)
                            _createTaskFailed.emit(Unit)
                            // Reported with the caller's original fast-request flag.
                            reportTaskCreateResult(useFastRequest, deviceTypeStr, modeStr, targetSource, showcaseAttribution, 0, bizResp.code.toString())
                            return
                        }
                        else -> {
                            // Code 1001 forces logout only when isInternalUser() returns true. For
                            // other users it falls through to the generic retry toast below, as
                            // does every unlisted code.
                            if (bizResp.code == 1001L && isInternalUser()) {
                                ChatFirstTokenTracker.removeTaskId(pendingTaskId)
                                setTaskRunning(false)
                                TraeLogUtil.e("ConversationViewModel", "sendMessageInternal: internal auth expired, code=${bizResp.code}")
                                _forceLogout.emit(Unit)
                                _createTaskFailed.emit(Unit)
                                reportTaskCreateResult(resolvedUseFastRequest, deviceTypeStr, modeStr, targetSource, showcaseAttribution, 0, bizResp.code.toString())
                                return
                            }
                            ChatFirstTokenTracker.removeTaskId(pendingTaskId)
                            setTaskRunning(false)
                            _toastText.emit(AppHost.application.getString(R.string.trae_conversation_send_retry))
                            _createTaskFailed.emit(Unit)
                            reportTaskCreateResult(resolvedUseFastRequest, deviceTypeStr, modeStr, targetSource, showcaseAttribution, 0, bizResp.code.toString())
                            return
                        }
                    }
                    // Reached only for business code 200. task may be null; then no Conversation
                    // is built or emitted, but the user message is still added below.
                    val response = bizResp.data
                    val task = response?.task
                    if (task != null) {
                        val selectedDevice = _selectedDevice.value
                        // Workspace and cliType come from the currently selected device, not the
                        // device argument. The source keeps only the repoUrl of the preference.
                        val latestTransactionConv = Conversation(
                            id = task.id,
                            cliConversationId = task.cliConversationId,
                            userId = task.userId,
                            cliId = task.cliId,
                            title = task.title,
                            workspace = selectedDevice?.selectedDirectory,
                            source = codeSourceForCreate?.repoUrl?.let { ConversationSource(repoUrl = it) },
                            mode = mode.value,
                            status = task.status,
                            cliType = selectedDevice?.type?.value,
                            latestTaskId = task.latestTaskId,
                            createdAt = task.createdAt,
                            updatedAt = task.updatedAt,
                            cliConversationStatus = task.cliConversationStatus,
                            ownerProjectId = task.ownerProjectId,
                            latestProjectId = task.latestProjectId,
                            ownerProjectAbsolutePath = task.ownerProjectAbsolutePath,
                            ownerProjectWorkSpaceStatus = task.ownerProjectWorkSpaceStatus,
                            isDefaultFolder = task.isDefaultFolder
                        )
                        // Recorded whenever a task is returned, for both new and existing
                        // conversations.
                        _currentTaskId = response?.taskId
                        // Only a ViewModel with no conversation yet adopts the created one. An
                        // existing conversation keeps its object and id, though _createTask is
                        // still emitted below.
                        if (_conversation.value == null) {
                            _conversation.value = latestTransactionConv
                            _conversationId.value = task.id
                            // Caching for feedback requires all of these: the resumed activity is
                            // a ConversationActivity, it is neither finishing nor destroyed, and
                            // it is at least RESUMED. Its ViewModelProvider must also return this
                            // very ViewModel instance. A null or non-matching activity gives
                            // false.
                            val currentConversationActivity =
                                AppHost.activityStackManager.resumActivity as? ConversationActivity
                            val shouldCacheInLocalFeedback = currentConversationActivity?.let { activity ->
                                !activity.isFinishing &&
                                    !activity.isDestroyed &&
                                    activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) &&
                                    ViewModelProvider(activity).get(ConversationViewModel::class.java) === this@sendMessageInternal
                            } ?: false
                            if (shouldCacheInLocalFeedback) {
                                // Also requires a non-blank task id and that the account captured
                                // by the caller still equals
                                // FeedbackConversationAccount.current(). A record is therefore not
                                // written when the account changed while the request was in
                                // flight.
                                if (!task.id.isNullOrBlank() && feedbackConversationAccount != null &&
                                    FeedbackConversationAccount.current() == feedbackConversationAccount
                                ) {
                                    RecentFeedbackConversationStore.getInstance().record(
                                        feedbackConversationAccount,
                                        task.id
                                    )
                                }
                            }
                        }

                        // Runs for every returned task, after the new-conversation bookkeeping and
                        // before _createTask is emitted.
                        cacheTaskModelSelection(device, mode, task.id, agentType, selectedModel)
                        _createTask.emit(latestTransactionConv)
                    }
                    // A parse failure leaves parts null on the user message rather than aborting
                    // the send; this parse uses the ViewModel's gson with a parameterized
                    // List<MessagePart> type.
                    var msgList: List<MessagePart>? = null
                    try {
                        msgList = gson.fromJson(
                            agentMessage,
                            TypeToken.getParameterized(
                                List::class.java, MessagePart::class.java
                            ).type
                        )
                    } catch (e: Exception) {}

                    // A missing taskId or messageId becomes an empty string; an empty messageId is
                    // replaced by a random UUID for the user message.
                    val taskId = response?.taskId.orEmpty()
                    val messageId = response?.messageId.orEmpty()
                    // With a task id, first-token tracking moves from the pending key to the real
                    // id and records the response. For voice summaries, render tracking starts
                    // with a callback that submits the report using pendingSummaryIsSuccess.
                    // Without a task id, the pending entry is simply removed.
                    if (taskId.isNotBlank()) {
                        ChatFirstTokenTracker.migrateTo(pendingTaskId, taskId)
                        ChatFirstTokenTracker.onSendResponse(taskId)
                        if (isSummaryTracking) {
                            VoiceSummaryRenderTracker.start(taskId) {
                                submitSummaryPerfReport(pendingSummaryIsSuccess)
                            }
                        }
                    } else {
                        ChatFirstTokenTracker.removeTaskId(pendingTaskId)
                    }
                    // One timestamp shared by both messages; the placeholder uses sendNow + 1, so
                    // its timestamp is always one millisecond after the user message's.
                    val sendNow = System.currentTimeMillis()
                    // isPending is false because the server accepted the message, and content is
                    // the possibly desensitized text.
                    val userMessage = ParsedChatMessage(
                        conversationId = _conversationId.value.orEmpty(),
                        messageId = messageId.ifEmpty { UUID.randomUUID().toString() },
                        taskId = taskId,
                        role = "user",
                        content = text,
                        parts = msgList,
                        timestamp = sendNow,
                        intelligentAgent = agentType,
                        isPending = false
                    )
                    // Reads _conversationId again because the task branch above may have just set
                    // it. The message is persisted on Dispatchers.IO only when an id is known.
                    val currentConversationId = _conversationId.value
                    if (!currentConversationId.isNullOrEmpty()) {
                        withContext(Dispatchers.IO) {
                            persistUserMessage(currentConversationId, userMessage)
                        }
                    }
                    // For a new conversation the flag is cleared first. The id is then registered
                    // with IMService and stored in keva under that id, with the first value of
                    // AppHost.appStartTime. The task's cliId, null when no task came back, is
                    // saved against the selected device type.
                    if (isNewConversation()) {
                        setNewConversation(false)
                        val cid = _conversationId.value
                        if (!cid.isNullOrEmpty()) {
                            IMService.addFetchedConversation(cid)
                            keva.storeLong(cid, AppHost.appStartTime.first.toLong())
                        }
                        val selectedCliTypeId = _selectedDevice.value?.type?.value
                        if (selectedCliTypeId != null) {
                            CliListRepository.getInstance().saveCliId(task?.cliId, selectedCliTypeId)
                        }
                    }

                    // The assistant placeholder exists only with a task id. It holds empty steps
                    // for that task, points to the user message through parentId and carries
                    // createTaskRiskTag.
                    val placeholderMessage = if (taskId.isNotEmpty()) {
                        val placeholderTimestamp = sendNow + 1
                        ParsedChatMessage(
                            conversationId = _conversationId.value.orEmpty(),
                            messageId = "placeholder_${taskId}",
                            status = "in_progress",
                            role = "assistant",
                            isPending = false,
                            intelligentAgent = agentType,
                            parentId = userMessage.messageId,
                            content = ParsedTaskContent(
                                taskId = taskId,
                                steps = emptyList()
                            ),
                            timestamp = placeholderTimestamp,
                            riskTag = createTaskRiskTag
                        )
                    } else {
                        TraeLogUtil.w(
                            "ConversationViewModel",
                            "sendMessageInternal: taskId is empty from HTTP response, skip placeholder"
                        )
                        null
                    }
                    // Streaming state and lastStreamingEmitTime are set, and query suggestions
                    // cleared, before the messages are inserted.
                    _sessionTurnStatus.value = ConversationViewModel.SessionTurnStatus.STREAMING
                    lastStreamingEmitTime = System.currentTimeMillis()
                    querySuggestManager.clear()
                    // listOfNotNull drops a null placeholder, so with an empty taskId only the
                    // user message is upserted.
                    upsertMessages(listOfNotNull(userMessage, placeholderMessage))
                    // Emitted as a pair even when the placeholder is null, so collectors must
                    // accept a missing second value.
                    _sendMessageSuccess.emit(userMessage to placeholderMessage)
                    // Cleared only after the user message is in the list, so any buffered agent
                    // message is emitted after it. The buffer is read and nulled before emitting,
                    // so it is not replayed.
                    isUserMessagePending = false
                    val pending = bufferedAgentMessage
                    if (pending != null) {
                        bufferedAgentMessage = null
                        emitStreamingThrottled(pending)
                    }
                }

                else -> {
                    // Error results are reported to CreateTaskMonitor with their HTTP code and to
                    // the tracker with their msg. A 401 emits _forceLogout and returns, leaving
                    // the finally block to clear the pending flag and buffer. Other result types
                    // skip straight to the generic handling.
                    if (result is HttpDataResult.Error) {
                        CreateTaskMonitor.report(
                            result.code.toLong(),
                            _conversationId.value,
                            _currentTaskId,
                            deviceTypeStr,
                            modeStr,
                            targetSource
                        )
                        reportTaskCreateResult(resolvedUseFastRequest, deviceTypeStr, modeStr, targetSource, showcaseAttribution, 0, result.msg)
                        if (result.code == 401) {
                            _forceLogout.emit(Unit)
                            return
                        }
                    }
                    reportTaskCreateResult(resolvedUseFastRequest, deviceTypeStr, modeStr, targetSource, showcaseAttribution, 0, "")
                    // Unlike the business-code failures, this path calls
                    // ChatFirstTokenTracker.clear instead of removeTaskId. It also clears the
                    // pending flag and buffer directly and ends any summary tracking with a failed
                    // report.
                    setTaskRunning(false)
                    ChatFirstTokenTracker.clear(pendingTaskId)
                    isUserMessagePending = false
                    bufferedAgentMessage = null
                    if (isSummaryTracking) {
                        isSummaryTracking = false
                        submitSummaryPerfReport(false)
                    }
                    _toastText.emit(AppHost.application.getString(R.string.trae_conversation_network_retry))
                    _createTaskFailed.emit(Unit)
                }
            }
    } finally {
        // Runs on every exit. createTaskJob is cleared and pending state left by an early return
        // or exception is dropped, then the upgrade reminder flush runs last.
        createTaskJob = null
        if (isUserMessagePending) {
            isUserMessagePending = false
            bufferedAgentMessage = null
        }
        flushPendingUpgradeReminderIfAllowed()
    }
}
