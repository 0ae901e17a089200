/*
 * Holds the merged task state from the conversation, cloud and local sources, and works out how
 * the task list should resolve. The list-level result depends on two things: whether
 * TaskDomainProjector finds any visible item under the All filter, and the three per-source
 * resolutions, checked in a fixed order.
 */
package com.bytedance.trae.kmp.home.tasks

data class TaskDomainState(
    val canonicalConversations: Map<String, TaskConversation> = emptyMap(),
    val conversations: Map<String, TaskConversation> = emptyMap(),
    val cloudDefinitions: Map<String, TaskDefinition> = emptyMap(),
    val localDefinitions: Map<String, TaskDefinition> = emptyMap(),
    val detailDefinitions: Map<String, TaskDefinition> = emptyMap(),
    val hiddenExecutions: Map<String, HiddenExecution> = emptyMap(),
    val hiddenExecutionsBySession: Map<String, HiddenExecution> = emptyMap(),
    val cachedHiddenExecutionIds: Set<String> = emptySet(),
    val networkAuthoritativeDefinitionSources: Set<TaskDefinitionSource> = emptySet(),
    val liveScheduledTaskDefinitionIdentities: Set<String> = emptySet(),
    val clis: Map<String, TaskCli> = emptyMap(),
    val cliCatalogStatus: TaskCliCatalogStatus = TaskCliCatalogStatus.NotLoaded,
    val cliCatalogRevision: Long = Long.MIN_VALUE,
    val preferences: TaskPreferences = TaskPreferences(),
    val repositoryInitialized: Boolean = false,
    val conversationResolution: TaskSourceResolution = TaskSourceResolution.NotLoaded,
    val conversationHttpFailureStatus: Int? = null,
    val cloudResolution: TaskSourceResolution = TaskSourceResolution.NotLoaded,
    val localResolution: TaskSourceResolution = TaskSourceResolution.NotLoaded,
    val cloudNextPageToken: String? = null,
    val cloudHasLoadedFirstPage: Boolean = false,
    val cloudIsLoadingNextPage: Boolean = false,
    val cloudNextPageFailed: Boolean = false,
    val deletedAutomationTaskIds: Set<String> = emptySet(),
) {
    // Only these three resolutions feed the list result; the CLI catalog status and the paging
    // fields play no part.
    private val resolutions: List<TaskSourceResolution>
        get() = listOf(conversationResolution, cloudResolution, localResolution)

    // True only when all three sources report Error; a single Loading or NotLoaded source keeps it
    // false.
    val showAllSourcesFailed: Boolean
        get() = resolutions.all { resolution -> resolution == TaskSourceResolution.Error }

    val taskListResolution: TaskListResolution
        get() {
            // Projects the visible items again on every read, using the All filter so that no
            // source filter hides content.
            val hasVisibleItems = TaskDomainProjector.visibleItems(this, TaskSourceFilter.All).isNotEmpty()
            return taskListResolution(hasVisibleItems)
        }

    // Order matters: visible items win even when sources failed, and all Success with nothing
    // visible gives Empty.
    internal fun taskListResolution(hasVisibleItems: Boolean): TaskListResolution =
        when {
            hasVisibleItems -> TaskListResolution.Content
            resolutions.all { it == TaskSourceResolution.Success } -> TaskListResolution.Empty
            showAllSourcesFailed -> TaskListResolution.Failed
            // For example, cloud Success with conversation and local Error gives Content even with
            // no visible items, since no source is still pending; any Loading or NotLoaded source
            // falls through to Loading.
            resolutions.any {
                    it ==
                        TaskSourceResolution.Success
                } &&
                resolutions.none {
                    it ==
                        TaskSourceResolution.Loading ||
                        it == TaskSourceResolution.NotLoaded
                } -> TaskListResolution.Content
            else -> TaskListResolution.Loading
        }
}
