/*
 * Turns a TaskDomainState into a TaskProjectionSnapshot for one source filter and caches work
 * between calls. project() rebuilds the full item list only when ContentKey reports changed state
 * content or a changed capability policy, and that rebuild also drops every cached per-filter
 * index. Indexes are then built lazily per filter and reused, while task and project projections
 * and the resolution are recomputed on every call. Each call ends in logSnapshot, which remembers
 * the last filter so it can log filter changes.
 */
package com.bytedance.trae.kmp.home.tasks

import com.bytedance.trae.kmp.log.KmpALog

class TaskProjectionSession {
    private var contentKey: ContentKey? = null
    private var lastFilter: TaskSourceFilter? = null
    private var allItems: List<TaskListItem> = emptyList()
    private val indexesByFilter = linkedMapOf<TaskSourceFilter, TaskProjectionIndex>()

    fun project(
        state: TaskDomainState,
        filter: TaskSourceFilter,
    ): TaskProjectionSnapshot {
        // Read on every call, so a changed capability policy alone invalidates the cache even when
        // the state content is equal.
        val capabilityPolicy = TaskAutomationCapability.currentPolicy()
        val key = contentKey
        // A null key means this is the first call, so items are always built then; otherwise the
        // stored copies are compared against the current state.
        if (key == null || !key.matches(state, capabilityPolicy)) {
            contentKey = ContentKey(state, capabilityPolicy)
            allItems = TaskDomainProjector.buildAllItems(state, capabilityPolicy)
            // The cached indexes were built from the old allItems, so keeping them would return
            // filtered results from stale content.
            indexesByFilter.clear()
        }
        // Built at most once per distinct filter for each content version; switching back to a
        // filter seen since the last rebuild reuses its index, and entries are removed only by the
        // clear above.
        val filteredIndex = indexesByFilter.getOrPut(filter) {
            val items = TaskDomainProjector.filterItems(allItems, filter)
            TaskProjectProjection.buildIndex(items)
        }
        // Not cached, because projectProjection reads state.preferences, which ContentKey does not
        // compare, so a preference change takes effect on the next call without rebuilding items.
        val taskProjection = TaskProjectProjection.taskProjection(filteredIndex.items)
        val projectProjection = TaskProjectProjection.projectProjection(
            filteredIndex,
            state.preferences,
        )
        // Uses allItems rather than the filtered items, so this input does not depend on the
        // active filter.
        val resolution = state.taskListResolution(allItems.isNotEmpty())
        return TaskProjectionSnapshot(
            allItems = allItems,
            filteredItems = filteredIndex.items,
            taskProjection = taskProjection,
            projectProjection = projectProjection,
            resolution = resolution,
        ).also { snapshot ->
            logSnapshot(filter, state.preferences.viewMode, snapshot)
        }
    }

    private fun logSnapshot(
        filter: TaskSourceFilter,
        viewMode: TaskViewMode,
        snapshot: TaskProjectionSnapshot,
    ) {
        // lastFilter is written only here, so the first call logs a change from "uninitialized",
        // and later calls log only when the filter is not equal to the previous one.
        val previousFilter = lastFilter
        if (previousFilter != filter) {
            KmpALog.info(
                LOG_TAG,
                "source_filter_changed",
                mapOf(
                    "from_filter" to (previousFilter?.logValue() ?: "uninitialized"),
                    "to_filter" to filter.logValue(),
                    "cli_id" to (filter as? TaskSourceFilter.Device)?.cliId.orEmpty(),
                ),
            )
            lastFilter = filter
        }
        // Logged on every project call; the id list takes taskId from each filtered item that has
        // a definition and is sorted, so equal content yields the same string.
        KmpALog.info(
            LOG_TAG,
            "projection_snapshot",
            mapOf(
                "source_filter" to filter.logValue(),
                "view_mode" to viewMode.name.lowercase(),
                "resolution" to snapshot.resolution.name.lowercase(),
                "all_item_count" to snapshot.allItems.size,
                "filtered_item_count" to snapshot.filteredItems.size,
                "all_automation_count" to snapshot.allItems.count(TaskListItem::isAutomation),
                "filtered_automation_count" to snapshot.filteredItems.count(TaskListItem::isAutomation),
                "filtered_cloud_automation_count" to snapshot.filteredItems.count(TaskListItem::isCloudAutomation),
                "filtered_automation_task_ids" to snapshot.filteredItems
                    .mapNotNull { it.definition?.taskId }
                    .sorted()
                    .joinToString(","),
            ),
        )
    }

    // Copy of the state inputs the cached items were built from, used to decide whether the cache is still valid.
    private class ContentKey(
        state: TaskDomainState,
        private val capabilityPolicy: TaskAutomationCapability.Policy,
    ) {
        private val conversations: Map<String, TaskConversation> = state.conversations.toMap()
        private val cloudDefinitions: Map<String, TaskDefinition> = state.cloudDefinitions.toMap()
        private val localDefinitions: Map<String, TaskDefinition> = state.localDefinitions.toMap()
        private val hiddenExecutions: Map<String, HiddenExecution> = state.hiddenExecutions.toMap()
        private val cachedHiddenExecutionIds: Set<String> = state.cachedHiddenExecutionIds.toSet()
        private val networkAuthoritativeDefinitionSources: Set<TaskDefinitionSource> =
            state.networkAuthoritativeDefinitionSources.toSet()
        private val liveScheduledTaskDefinitionIdentities: Set<String> =
            state.liveScheduledTaskDefinitionIdentities.toSet()
        private val clis: Map<String, TaskCli> = state.clis.toMap()
        private val cliCatalogStatus: TaskCliCatalogStatus = state.cliCatalogStatus

        /**
         * Uses structural map and set equality, so a new state object with equal contents keeps
         * the cache, at the cost of comparing every entry on each call.
         */
        fun matches(
            state: TaskDomainState,
            policy: TaskAutomationCapability.Policy,
        ): Boolean = conversations == state.conversations &&
            cloudDefinitions == state.cloudDefinitions &&
            localDefinitions == state.localDefinitions &&
            hiddenExecutions == state.hiddenExecutions &&
            cachedHiddenExecutionIds == state.cachedHiddenExecutionIds &&
            networkAuthoritativeDefinitionSources == state.networkAuthoritativeDefinitionSources &&
            liveScheduledTaskDefinitionIdentities == state.liveScheduledTaskDefinitionIdentities &&
            clis == state.clis &&
            cliCatalogStatus == state.cliCatalogStatus &&
            capabilityPolicy == policy
    }

    private companion object {
        const val LOG_TAG: String = "KMP.TaskProjection"
    }
}

/**
 * Device drops its cliId here; logSnapshot adds that id as a separate cli_id field.
 */
private fun TaskSourceFilter.logValue(): String = when (this) {
    TaskSourceFilter.All -> "all"
    TaskSourceFilter.Cloud -> "cloud"
    is TaskSourceFilter.Device -> "device"
}

private fun TaskListItem.isAutomation(): Boolean = kind == TaskListItemKind.Automation

/**
 * Checks only the definition source, so it is true for any item with a Cloud definition whatever
 * its kind, and false when definition is null.
 */
private fun TaskListItem.isCloudAutomation(): Boolean =
    definition?.source == TaskDefinitionSource.Cloud
