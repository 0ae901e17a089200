package com.bytedance.trae.kmp.home.tasks

import kotlinx.coroutines.flow.MutableStateFlow

internal class DefaultTaskDomainRepository(
    private val snapshotStore: TaskDomainSnapshotStore
) : TaskDomainRepository {
    private val mutableState = MutableStateFlow(TaskDomainState())
    private var activeAccount: TaskAccountKey? = null
    private var activationRevision = 0L
    /**
     * Single counter for every local change, so a higher version always means a later event in
     * this reducer. Pre-increment means the first version handed out is 1.
     */
    private var nextOperationVersion = 0L
    private val successfulMutationVersions = mutableMapOf<String, Long>()
    private val successfulDeleteVersions = mutableMapOf<String, Long>()
    /**
     * Local upserts keyed by push key, each paired with the version it was applied at. Upsert and
     * delete entries for a key are kept mutually exclusive below, so only the latest event
     * survives.
     */
    private val newerScheduledTaskDefinitions = mutableMapOf<String, Pair<Long, TaskDefinition>>()
    private val newerScheduledTaskDeletes = mutableMapOf<String, Long>()
    private val newerDetailDefinitions = mutableMapOf<String, Pair<Long, TaskDefinition>>()
    private val newerDetailDeletes = mutableMapOf<String, Long>()
    /**
     * A key here marks a detail-definition request in flight. Push events then update the detail
     * cache even before it has an entry.
     */
    private val pendingDetailDefinitionCounts = mutableMapOf<String, Int>()
    private val newerConversations = mutableMapOf<String, Pair<Long, TaskConversation>>()
    private val newerConversationDeletes = mutableMapOf<String, Long>()

    private fun reduce(message: Event) {
        when (message) {
            is Event.Activate -> {
                activateNow(message.account, message.refresh, message.migratedViewMode)
            }
            Event.Refresh -> requestRefresh()
            is Event.RefreshAndAwaitCompletion -> joinOrStartRefresh(message.completion)
            Event.Logout -> logoutNow()
            is Event.PreferencesChanged -> {
                mutableState.value = mutableState.value.copy(
                    preferences = message.preferences
                )
                // Memory is updated even without an account, but nothing is persisted then.
                activeAccount?.let { account ->
                    persist { snapshotStore.writePreferences(account, message.preferences) }
                }
            }
            is Event.CliCatalogChanged -> applyCliCatalog(message.snapshot)
            is Event.SourceLoaded -> {
                applySourceResult(message)
            }

            is Event.ConversationChanged -> {
                val merged = conversationById(message.conversation.id)
                    .let { existing ->
                        if (existing == null) {
                            message.conversation
                        } else {
                            // A null merge result means the incoming snapshot replaces the
                            // existing conversation wholesale.
                            mergePlatformSnapshot(existing, message.conversation) ?: message.conversation
                        }
                    }
                    .let(::normalizeConversation)
                val version = ++nextOperationVersion
                newerConversations[merged.id] = version to merged
                newerConversationDeletes.remove(merged.id)
                applyCanonicalConversation(merged)
            }
            is Event.ConversationPatched -> {
                val existing = conversationById(message.patch.id)
                val patched = when {
                    existing != null -> message.patch.applyTo(existing)
                    message.allowCreate -> message.patch.newConversation()
                    else -> null
                } ?: return
                val normalized = normalizeConversation(patched)
                val version = ++nextOperationVersion
                newerConversations[normalized.id] = version to normalized
                newerConversationDeletes.remove(normalized.id)
                applyCanonicalConversation(normalized)
            }
            is Event.ConversationLatestTaskChanged -> {
                val existing = conversationById(message.id) ?: return
                // A no-op change takes no version and triggers no write.
                if (existing.latestTaskId == message.taskId) return
                val updated = existing.copy(
                    latestTaskId = message.taskId
                )
                val version = ++nextOperationVersion
                newerConversations[updated.id] = version to updated
                newerConversationDeletes.remove(updated.id)
                applyCanonicalConversation(updated)
            }
            is Event.ConversationDeleted -> {
                val version = ++nextOperationVersion
                newerConversationDeletes[message.id] = version
                newerConversations.remove(message.id)
                val canonicals = mutableState.value.canonicalConversations - message.id
                val conversations = mutableState.value.conversations - message.id
                val hiddenExecutions = mutableState.value.hiddenExecutions - message.id
                mutableState.value = mutableState.value.copy(
                    canonicalConversations = canonicals,
                    conversations = conversations,
                    hiddenExecutions = hiddenExecutions,
                    hiddenSessions = hiddenExecutions.values.associateBy { it.chatSessionId },
                    cachedHiddenExecutionIds = mutableState.value.cachedHiddenExecutionIds - message.id
                )
                persistConversations(canonicals)
                activeAccount?.let { account -> persist { snapshotStore.writeHiddenExecutions(account, hiddenExecutions.values.toList()) } }
            }
            is Event.AutomationDeleted -> {
                // Uses the same key format as detailDefinitions and the success-version maps, so
                // the cloud tombstone, detail cache and mutation version all refer to one entry.
                val key = "remote-task:${message.taskId}"
                // Records the delete as newer than any earlier mutation. The mutation entry for
                // the key is removed so the two never coexist.
                successfulDeleteVersions[key] = ++nextOperationVersion
                successfulMutationVersions.remove(key)
                val cloud = mutableState.value.cloudDefinitions - message.taskId
                val detail = mutableState.value.detailDefinitions - key
                mutableState.value = mutableState.value.copy(
                    cloudDefinitions = cloud,
                    detailDefinitions = detail,
                    deletedAutomationTaskIds = mutableState.value.deletedAutomationTaskIds + message.taskId
                )
                activeAccount?.let { account ->
                    persist { snapshotStore.writeCloudDefinitions(account, cloud.values.toList()) }
                    persist { snapshotStore.writeDetailDefinitions(account, detail.values.toList()) }
                }
            }

            is Event.HiddenChanged -> applyHiddenExecution(message.execution)

            is Event.ConversationPrepared -> {
                // Drops a preparation started under an earlier activation or after logout. It
                // completes with null so the awaiting caller does not hang.
                if (activeAccount == null || message.activationRevision != activationRevision) {
                    logOpenFailure(
                        operation = "prepare_conversation_for_open",
                        stage = "state_registration",
                        reason = if (activeAccount == null) "inactive_account" else "activation_changed",
                        details = mapOf(
                            "conversation_id" to message.conversation.id,
                            "session_id" to message.conversation.chatSessionId,
                            "task_id" to message.conversation.scheduledTaskId.orEmpty(),
                            "request_revision" to message.activationRevision,
                            "current_revision" to activationRevision,
                        ),
                    )
                    message.result.complete(null)
                } else {
                    val prepared = applyPreparedConversation(message.conversation)
                    val registered = conversationById(message.conversation.id)
                    if (registered == null) {
                        logOpenFailure(
                            operation = "prepare_conversation_for_open",
                            stage = "state_registration",
                            reason = "conversation_missing_after_apply",
                            details = mapOf(
                                "conversation_id" to message.conversation.id,
                                "session_id" to message.conversation.chatSessionId,
                                "task_id" to message.conversation.scheduledTaskId.orEmpty(),
                            ),
                        )
                    }
                    // Null also when the conversation did not end up registered, even though it
                    // was prepared.
                    message.result.complete(if (registered != null) prepared else null)
                }
            }

            is Event.ManualConversationSnapshot -> {
                // The manual snapshot replaces both conversation and hidden maps outright and
                // marks the source successful.
                val reconciled = partitionConversationSnapshot(message.items)
                val conversations = reconciled.first
                val hiddenExecutions = reconciled.second
                // Blank hiddenStatus counts as visible, the same as null.
                val visibleConversations = conversations.filterValues { it.hiddenStatus.isNullOrBlank() }
                val hiddenSessions = hiddenExecutions.values.associateBy { it.chatSessionId }
                mutableState.value = mutableState.value.copy(
                    canonicalConversations = conversations,
                    conversations = visibleConversations,
                    hiddenExecutions = hiddenExecutions,
                    hiddenSessions = hiddenSessions,
                    conversationSource = TaskSourceResolution.Success,
                    conversationError = null
                )
                persistConversations(conversations)
                persistHiddenExecutions(hiddenExecutions)
            }
            is Event.ScheduledTaskChanged -> {
                // Push events arriving while logged out are ignored entirely.
                if (activeAccount == null) return
                val detailKey = pushKey(message.definition)
                // Only refreshes a detail definition that is already cached or being fetched.
                // Otherwise a push would insert details nobody asked for.
                if (mutableState.value.detailDefinitions.containsKey(message.definition.identity) ||
                    pendingDetailDefinitionCounts.containsKey(detailKey)
                ) {
                    newerDetailDefinitions[detailKey] = ++nextOperationVersion to message.definition
                    newerDetailDeletes.remove(detailKey)
                    cacheDetailDefinition(message.definition)
                }
                // Push updates apply only to tasks already listed (cloud keyed by taskId, local by
                // "cliId:taskId"). An unseen task is ignored here.
                val list = when (message.definition.source) {
                    TaskDefinitionSource.Cloud -> mutableState.value.cloudDefinitions.containsKey(message.definition.taskId)
                    TaskDefinitionSource.Local -> mutableState.value.localDefinitions.containsKey("${message.definition.cliId}:${message.definition.taskId}")
                }
                if (!list) return
                newerScheduledTaskDefinitions[detailKey] = ++nextOperationVersion to message.definition
                newerScheduledTaskDeletes.remove(detailKey)
                applyMutation(message.definition, upsert = true)
                // A pushed cloud definition clears its tombstone, so a re-created task is not
                // filtered out as deleted.
                if (message.definition.source == TaskDefinitionSource.Cloud) {
                    mutableState.value = mutableState.value.copy(
                        deletedAutomationTaskIds = mutableState.value.deletedAutomationTaskIds - message.definition.taskId
                    )
                    successfulDeleteVersions.remove(message.definition.identity)
                }
            }
            is Event.ScheduledTaskDeleted -> {
                if (activeAccount == null) return
                val key = pushKey(message.source, message.taskId)
                // Consumes its own version. A detail delete below takes a further, later one.
                newerScheduledTaskDeletes[key] = ++nextOperationVersion
                newerScheduledTaskDefinitions.remove(key)
                val hasDetailDefinition = mutableState.value.detailDefinitions.values.any { definition ->
                    definition.source == message.source && definition.taskId == message.taskId
                }
                if (hasDetailDefinition || pendingDetailDefinitionCounts.containsKey(key)) {
                    newerDetailDeletes[key] = ++nextOperationVersion
                    newerDetailDefinitions.remove(key)
                    removeDefinitionCaches(message.source, message.taskId)
                }
                when (message.source) {
                    TaskDefinitionSource.Cloud -> {
                        val cloud = mutableState.value.cloudDefinitions - message.taskId
                        mutableState.value = mutableState.value.copy(cloudDefinitions = cloud)
                        activeAccount?.let { account -> persist { snapshotStore.writeCloudDefinitions(account, cloud.values.toList()) } }
                    }
                    TaskDefinitionSource.Local -> {
                        // Filters by taskId alone, so entries with that taskId are dropped for
                        // every cliId.
                        val local = mutableState.value.localDefinitions.filterValues { it.taskId != message.taskId }
                        mutableState.value = mutableState.value.copy(localDefinitions = local)
                        activeAccount?.let { account -> persist { snapshotStore.writeLocalDefinitions(account, local.values.toList()) } }
                    }
                }
            }
            is Event.AutomationPinRequested -> requestAutomationPin(message)
            is Event.AutomationPinCompleted -> completeAutomationPin(message)
            is Event.AutomationSessionsDeleteRequested -> requestAutomationSessionsDelete(message)
            is Event.AutomationSessionsDeleteCompleted -> completeAutomationSessionsDelete(message)
            is Event.CloudPageRequested -> requestCloudPage(message)
            is Event.LocalDefinitionRequested -> requestLocalDefinition(message)
            is Event.LocalDefinitionCompleted -> completeLocalDefinition(message)
            is Event.DetailDefinitionRequested -> requestDetailDefinition(message)
            is Event.DetailDefinitionCompleted -> completeDetailDefinition(message)
            is Event.ConversationMutationRequested -> requestConversationMutation(message)
            is Event.ConversationMutationCompleted -> completeConversationMutation(message)
            is Event.SnapshotLoaded -> applySnapshot(message)
        }
    }
}
