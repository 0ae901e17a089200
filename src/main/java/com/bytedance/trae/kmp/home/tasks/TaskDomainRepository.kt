package com.bytedance.trae.kmp.home.tasks

import kotlinx.coroutines.flow.StateFlow

/**
 * State is a StateFlow, so new collectors receive the current value immediately.
 */
interface TaskDomainRepository : TaskConversationOpenPreparer {
    val state: StateFlow<TaskDomainState>

    /**
     * The refresh argument defaults to true and migratedViewMode to null.
     */
    fun activate(
        account: TaskAccountKey,
        refresh: Boolean = true,
        migratedViewMode: TaskViewMode? = null,
    )

    fun logout()

    fun refresh()

    /**
     * Unlike refresh(), this suspends until the refresh has completed.
     */
    suspend fun refreshAndAwaitCompletion()

    fun updatePreferences(preferences: TaskPreferences)

    fun updateCliCatalog(snapshot: TaskCliCatalogSnapshot)

    suspend fun refreshCloudDefinitions(): Boolean

    suspend fun loadNextCloudDefinitions(): Boolean

    suspend fun refreshLocalDefinition(
        cliId: String?,
        taskId: String,
    ): TaskLocalDefinitionRefreshResult

    /**
     * cliId may be omitted here, but refreshLocalDefinition requires it to be passed, possibly as
     * null.
     */
    suspend fun preflightDefinition(
        source: TaskDefinitionSource,
        taskId: String,
        cliId: String? = null,
    ): TaskDefinitionPreflightResult

    suspend fun resolveConversationById(id: String): TaskConversation?

    suspend fun resolveConversationBySession(sessionId: String): TaskConversation?

    suspend fun searchConversations(
        keyword: String,
        pageSize: Int,
        pageIndex: Int,
    ): TaskSearchPage?

    /**
     * Runs synchronously, unlike searchConversations, and has no paging parameters; the query
     * lists in the map may contain nulls.
     */
    fun searchCachedConversations(
        keyword: String,
        userQueriesByConversation: Map<String, List<String?>>,
    ): TaskSearchPage

    fun allConversations(): List<TaskConversation>

    fun reconcileConversation(conversation: TaskConversation)

    fun conversationById(id: String): TaskConversation?

    fun conversationBySession(sessionId: String): TaskConversation?

    fun latestConversation(): TaskConversation?

    suspend fun setConversationPinned(
        id: String,
        pinned: Boolean,
    ): TaskConversationMutationResult

    suspend fun renameConversation(
        id: String,
        title: String,
    ): TaskConversationMutationResult

    fun deleteConversation(id: String)

    /**
     * Suspends and always returns a result, unlike deleteConversation.
     */
    suspend fun deleteConversationRemote(id: String): TaskConversationMutationResult

    fun supportsAutomationPin(identity: String): Boolean

    suspend fun setAutomationPinned(
        identity: String,
        pinned: Boolean,
    ): Boolean

    /**
     * Returns a nullable value, so null is a separate outcome from false.
     */
    fun automationIsPinned(identity: String): Boolean?

    fun markAutomationDeleted(taskId: String)

    suspend fun deleteAutomationSessions(identity: String): TaskAutomationSessionsDeleteResult

    suspend fun openLatestExecution(identity: String): TaskConversation?

    fun automationExecutionContextByConversationId(id: String): TaskAutomationExecutionContext?

    suspend fun resolveAutomationExecutionContextByConversationId(id: String): TaskAutomationExecutionContext?

    fun applyConversationSnapshot(conversations: List<TaskConversation>)

    /**
     * payload may be null; proto is a plain integer code.
     */
    fun applyConversationPush(
        proto: Int,
        payload: String?,
    )

    fun applyScheduledTaskPush(
        proto: Int,
        payload: String?,
    )

    fun praiseHistory(): TaskPraiseHistory?
}
