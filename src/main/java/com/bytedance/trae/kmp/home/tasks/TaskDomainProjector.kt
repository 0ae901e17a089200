/*
 * Turns a TaskDomainState into one sorted list of TaskListItem rows, merging visible conversations
 * with visible cron automation definitions, then narrows that list by a source filter.
 * buildAllItems derives each row's CLI type, availability, device badge, status and sort time. For
 * automations it also picks the latest hidden execution through latestByExecutionKey. Pinned rows
 * come first, newest pin first, then the rest by newest sort time with identity as the tiebreaker.
 * visibleItems chains buildAllItems and filterItems, while project hands the work to
 * TaskProjectProjection.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlinx.datetime.Instant

internal object TaskDomainProjector {
    /**
     * viewMode defaults to the one stored in the state's preferences, so callers pass it only to
     * override that choice.
     */
    fun project(
        state: TaskDomainState,
        filter: TaskSourceFilter,
        viewMode: TaskViewMode = state.preferences.viewMode,
    ): TaskListProjection = TaskProjectProjection.project(
        state = state,
        filter = filter,
        viewMode = viewMode,
    )

    /**
     * The capability policy is read at call time, so supportsEdit and supportsRun follow whatever
     * currentPolicy returns now; buildAllItems takes the policy as a parameter so a chosen one can
     * be passed in.
     */
    fun visibleItems(
        state: TaskDomainState,
        filter: TaskSourceFilter,
    ): List<TaskListItem> = filterItems(buildAllItems(state, TaskAutomationCapability.currentPolicy()), filter)

    internal fun buildAllItems(
        state: TaskDomainState,
        capabilityPolicy: TaskAutomationCapability.Policy,
    ): List<TaskListItem> {
        // True only when both "local" and "local_ide" appear among CLI types, and other types are
        // ignored. For example {local, local, remote} reduces to {local} and gives false, while
        // {local, local_ide} gives true.
        val hasMultipleDescendantCliTypes = state.clis.values
            .map { it.type }
            .filter { type -> type == "local" || type == "local_ide" }
            .toSet()
            .size > 1
        // The first map covers every hidden execution; the second skips ids in
        // cachedHiddenExecutionIds, so the displayable lookup prefers non-cached entries.
        val latestHiddenExecutionByKey = latestByExecutionKey(state.hiddenExecutions.values)
        val latestDisplayableExecutionByKey = latestByExecutionKey(
            state.hiddenExecutions.values.filterNot { state.cachedHiddenExecutionIds.contains(it.id) },
        )

        val conversationItems = state.conversations.values.mapNotNull { conversation ->
            val hiddenStatus = conversation.hiddenStatus
            // A non-blank hiddenStatus drops the conversation, while a null or blank one keeps it.
            if (!hiddenStatus.isNullOrBlank()) return@mapNotNull null
            if (!TaskProjectRules.isConversationVisibleForCliCatalog(conversation, state)) return@mapNotNull null
            // cliType below comes from the resolved product, not from the CLI record, so a row
            // gets a type even when its CLI is unknown.
            val product = TaskProjectRules.resolvedProduct(conversation, state.clis)
            // cli is null when cliId is null or not in the map, and `cli?.isOnline != false` is
            // then true, so only an explicitly offline CLI marks the row unavailable.
            val cli = conversation.cliId?.let { state.clis[it] }
            TaskListItem(
                identity = "conversation:${conversation.id}",
                kind = TaskListItemKind.Conversation,
                title = conversation.title,
                cliId = conversation.cliId,
                cliType = when (product) {
                    TaskProjectProduct.Cloud -> "remote"
                    TaskProjectProduct.Work -> "local"
                    TaskProjectProduct.Code -> "local_ide"
                },
                mode = when (product) {
                    // Code-product rows always report mode "code", whatever the conversation
                    // stores.
                    TaskProjectProduct.Code -> "code"
                    else -> conversation.mode
                },
                isPinned = conversation.isPinned,
                pinnedAt = conversation.pinnedAt,
                createdAt = conversation.createdAt,
                updatedAt = conversation.updatedAt,
                executionStatus = conversation.status.toExecutionStatus(),
                conversation = conversation,
                isDefaultFolder = TaskProjectRules.isDefaultFolder(conversation, product),
                isAvailable = product == TaskProjectProduct.Cloud || cli?.isOnline != false,
                showsDeviceBadge = hasMultipleDescendantCliTypes && product != TaskProjectProduct.Cloud,
                sortTimeMillis = conversation.updatedAt.timestampOrNull()
                    ?: conversation.createdAt.timestampOrNull()
                    ?: Long.MIN_VALUE,
            )
        }

        // Keeps only definitions that pass isVisibleDefinition, then keeps every cloud one but
        // only those local ones whose CLI exists with type "local" (any case). A missing CLI
        // yields a null type, whose equals check is false, so the definition is dropped.
        val automationItems = (state.cloudDefinitions.values + state.localDefinitions.values)
            .asSequence()
            .filter(TaskDomainProjector::isVisibleDefinition)
            .filter { definition ->
                definition.source == TaskDefinitionSource.Cloud ||
                    definition.cliId?.let { state.clis[it] }?.type.equals("local", ignoreCase = true)
            }
            .map { definition ->
                val cli = definition.cliId?.let { state.clis[it] }
                val executionKey = executionKey(definition)
                // hidden stays null for network-authoritative sources or live scheduled
                // identities, which disables only the fallback; the non-cached lookup below is
                // still consulted for every definition.
                val hidden =
                    if (
                        state.networkAuthoritativeDefinitionSources.contains(definition.source) ||
                        state.liveScheduledTaskDefinitionIdentities.contains(definition.identity)
                    ) {
                        null
                    } else {
                        latestHiddenExecutionByKey[executionKey]
                    }
                val displayable = latestDisplayableExecutionByKey[executionKey] ?: hidden
                val supported = TaskAutomationCapability.isSupported(
                    definition,
                    state.clis,
                    state.cliCatalogStatus,
                    capabilityPolicy,
                )
                // The chosen execution's status wins when one exists; otherwise the definition's
                // own last-execution fields decide.
                val executionStatus = displayable?.status?.toExecutionStatus() ?: executionStatus(definition)
                TaskListItem(
                    identity = definition.identity,
                    kind = TaskListItemKind.Automation,
                    title = definition.title,
                    cliId = definition.cliId,
                    cliType = when (definition.source) {
                        // "remote" is what filterItems' Cloud filter matches, so cloud definitions
                        // and Cloud-product conversations land together.
                        TaskDefinitionSource.Cloud -> "remote"
                        TaskDefinitionSource.Local -> "local"
                    },
                    mode = definition.mode,
                    isPinned = definition.isPinned,
                    pinnedAt = definition.pinnedAt,
                    createdAt = definition.createdAt,
                    updatedAt = definition.updatedAt,
                    executionStatus = executionStatus,
                    definition = definition,
                    isDefaultFolder = definition.source == TaskDefinitionSource.Local,
                    supportsEdit = supported,
                    supportsRun = supported,
                    isAvailable = definition.source == TaskDefinitionSource.Cloud || cli?.isOnline != false,
                    showsDeviceBadge = hasMultipleDescendantCliTypes &&
                        definition.source == TaskDefinitionSource.Local,
                    sortTimeMillis = definition.updatedAt.timestampOrNull()
                        ?: definition.createdAt.timestampOrNull()
                        ?: Long.MIN_VALUE,
                )
            }
            .toList()

        // Each pin time is parsed once into IndexedItem before sorting instead of in every
        // comparison.
        return (conversationItems + automationItems)
            .map { IndexedItem(item = it, pinnedAtMillis = it.pinnedAtMillis()) }
            .sortedWith(indexedItemComparator)
            .map { it.item }
    }

    /**
     * All returns the input list itself. Device needs an exact cliId match, so rows with a null
     * cliId never match a device filter.
     */
    internal fun filterItems(
        items: List<TaskListItem>,
        filter: TaskSourceFilter,
    ): List<TaskListItem> = if (filter == TaskSourceFilter.All) items else items.filter { item ->
        when (filter) {
            TaskSourceFilter.All -> true
            TaskSourceFilter.Cloud -> item.cliType.equals("remote", ignoreCase = true)
            is TaskSourceFilter.Device -> item.cliId == filter.cliId
        }
    }

    private fun isVisibleDefinition(definition: TaskDefinition): Boolean {
        // For example triggerType "CRON" with mode "Work" passes, while mode "chat" or triggerType
        // "once" fails.
        if (!definition.triggerType.equals("cron", ignoreCase = true)) return false
        return setOf("work", "code").contains(definition.mode.lowercase())
    }

    private data class IndexedItem(
        val item: TaskListItem,
        val pinnedAtMillis: Long,
    )

    private data class ExecutionKey(
        val taskId: String?,
        val cliId: String?,
    )

    /**
     * Pinned A (pin time 200), pinned B (100) and unpinned C sort as A, B, C; equal pin times and
     * unpinned pairs fall back to sortOrder.
     */
    private val indexedItemComparator = Comparator { left: IndexedItem, right: IndexedItem ->
        when {
            left.item.isPinned != right.item.isPinned -> if (left.item.isPinned) -1 else 1
            left.item.isPinned -> {
                val pinnedComparison = right.pinnedAtMillis.compareTo(left.pinnedAtMillis)
                if (pinnedComparison != 0) pinnedComparison else left.item.sortOrder(right.item)
            }
            else -> left.item.sortOrder(right.item)
        }
    }

    // 按任务与 CLI 分组，每组仅保留最近活动的 execution。
    private fun latestByExecutionKey(executions: Iterable<HiddenExecution>): Map<ExecutionKey, HiddenExecution> = executions
        .map { execution ->
            ExecutionKey(
                taskId = execution.scheduledTaskId,
                cliId = execution.cliId?.takeIf { it.isNotBlank() },
            ) to execution
        }
        .groupBy({ it.first }, { it.second })
        .mapValues { entry ->
            entry.value.reduce { target, candidate ->
                when {
                    // With >= a tie keeps the execution seen first, and one with no parsable time
                    // gets Long.MIN_VALUE, losing to any dated execution.
                    latestActivityMillis(target) >= latestActivityMillis(candidate) -> target
                    else -> candidate
                }
            }
        }

    /**
     * Cloud keys carry a null cliId, so they match only executions whose cliId was null or blank;
     * local keys need the exact taskId and cliId pair.
     */
    private fun executionKey(definition: TaskDefinition): ExecutionKey = when (definition.source) {
        TaskDefinitionSource.Cloud -> ExecutionKey(taskId = definition.taskId, cliId = null)
        TaskDefinitionSource.Local -> ExecutionKey(
            taskId = definition.taskId,
            cliId = definition.cliId,
        )
    }

    /**
     * updatedAt is preferred over createdAt, and if neither parses the execution ranks lowest.
     */
    private fun latestActivityMillis(execution: HiddenExecution): Long = execution.updatedAt.timestampOrNull()
        ?: execution.createdAt.timestampOrNull()
        ?: Long.MIN_VALUE

    /**
     * Compares other against this, giving newest first; equal times fall back to ascending
     * identity so the order is stable, and rows with no parsable time sink to the end.
     */
    private fun TaskListItem.sortOrder(other: TaskListItem): Int = other.sortTimeMillis.compareTo(sortTimeMillis)
        .takeIf { it != 0 }
        ?: identity.compareTo(other.identity)

    /**
     * Cloud definitions' pinnedAt is read as a plain Long, while other rows parse it as an
     * instant. Unparsable values become Long.MIN_VALUE and sort last among pinned rows.
     */
    private fun TaskListItem.pinnedAtMillis(): Long = if (definition?.source == TaskDefinitionSource.Cloud) {
        pinnedAt?.toLongOrNull() ?: Long.MIN_VALUE
    } else {
        pinnedAt.timestampOrNull() ?: Long.MIN_VALUE
    }

    /**
     * The chat session status is used only when it maps to something other than Normal. For
     * example "running" gives Running, while an unrecognized value falls through to
     * lastExecutionStatus.
     */
    private fun executionStatus(definition: TaskDefinition): TaskExecutionStatus = definition.lastExecutionChatSessionStatus
        ?.toString()
        ?.toExecutionStatus()
        ?.takeIf { it != TaskExecutionStatus.Normal }
        ?: definition.lastExecutionStatus.toExecutionStatus()

    /**
     * Names match in any case and numeric codes must match exactly. Null and unknown values,
     * including null through the nullable equals, map to Normal.
     */
    private fun String?.toExecutionStatus(): TaskExecutionStatus = when {
        equals("pending", ignoreCase = true) ||
            equals("running", ignoreCase = true) ||
            equals("retrying", ignoreCase = true) ||
            this in setOf("1", "2", "3", "9", "10") -> TaskExecutionStatus.Running
        equals("waiting", ignoreCase = true) ||
            this == "8" -> TaskExecutionStatus.Waiting
        equals("failed", ignoreCase = true) ||
            equals("error", ignoreCase = true) ||
            this == "6" -> TaskExecutionStatus.Error
        else -> TaskExecutionStatus.Normal
    }

    /**
     * Instant.parse expects ISO-8601 text; a null input returns null, and parse failures are
     * caught by runCatching and become null rather than throwing.
     */
    internal fun String?.timestampOrNull(): Long? = runCatching {
        this?.let { Instant.parse(it).toEpochMilliseconds() }
    }.getOrNull()
}
