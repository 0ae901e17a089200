/*
 * Turns the visible task items into display sections. The first `project` overload filters the
 * domain state and builds an index, then projects it. The second overload projects an existing
 * index, so the same index can be re-projected with different preferences or view modes.
 * `buildIndex` separates pinned items from the rest, groups the unpinned ones by product and
 * project, and orders items and sections newest first. `projectProjection` then applies the
 * expansion preferences. A collapsed section keeps its `taskCount` but has its items emptied.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlin.comparisons.compareValues

object TaskProjectProjection {
    const val UNASSIGNED_SCOPE = "unassigned"
    /**
     * Both this scope and `UNASSIGNED_SCOPE` are excluded by `GroupKey.assignedPath`, so sections
     * with either scope get no project path or display title.
     */
    const val DEFAULT_FOLDER_SCOPE = "\u0000default_folder"
    const val PINNED_GROUP_TOKEN = "pinned"

    /**
     * Arguments are swapped (b before a), so larger `sortTimeMillis` comes first. Ties fall back
     * to ascending identity, which keeps the order deterministic.
     */
    private val thenByComparator = Comparator<TaskListItem> { a, b -> compareValues(b.sortTimeMillis, a.sortTimeMillis) }
    private val ITEM_COMPARATOR = thenByComparator.thenBy { it.identity }
    /**
     * Sections are ordered by their newest item's time, with ties broken by identity.
     * `Long.MIN_VALUE` would put an empty section last, but groups built by `groupBy` always hold
     * at least one item.
     */
    private val SECTION_COMPARATOR = compareByDescending<TaskProjectionSection> { it.sortTimeMillis }
        .thenBy { it.identity }

    fun project(
        state: TaskDomainState,
        filter: TaskSourceFilter,
        viewMode: TaskViewMode,
    ): TaskListProjection = project(buildIndex(TaskDomainProjector.visibleItems(state, filter)), state.preferences, viewMode)

    fun project(
        index: TaskProjectionIndex,
        preferences: TaskPreferences,
        viewMode: TaskViewMode,
    ): TaskListProjection {
        // Task view ignores pinning and preferences. It shows every indexed item, pinned ones
        // included, in one section in the order `visibleItems` returned them.
        if (viewMode == TaskViewMode.Task) return taskProjection(index.items)
        return projectProjection(index, preferences)
    }

    fun taskProjection(items: List<TaskListItem>): TaskListProjection = TaskListProjection(
        listOf(
            TaskProjectionSection(
                identity = "tasks",
                kind = TaskProjectionSectionKind.Tasks,
                taskCount = items.size,
                isExpanded = true,
                items = items,
            ),
        ),
    )

    /**
     * Each item ends up in exactly one place: the pinned list or one project section.
     * `index.items` still keeps the full list for Task view.
     */
    fun buildIndex(items: List<TaskListItem>): TaskProjectionIndex {
        val pinned = items.filter { it.isPinned }
        val sections = items
            .filterNot { it.isPinned }
            .groupBy(::groupKey)
            .let { sectionGroups ->
                val names = disambiguatedProjectTitles(sectionGroups.keys.mapNotNull { it.assignedPath })
                // True only when the non-Cloud sections span both Code and Work. For example, keys
                // for Code and Cloud reduce to [Code], so the size is 1 and no product label is
                // shown.
                val showProduct = sectionGroups.keys.map { it.product }
                    .filter { it != TaskProjectProduct.Cloud }
                    .distinct()
                    .size > 1
                sectionGroups.map { (key, groupItems) ->
                    val sorted = groupItems.sortedWith(ITEM_COMPARATOR)
                    // The NUL separator keeps the pairs ("ab", "c") and ("a", "bc") from hashing
                    // the same input.
                    val token = stableToken(key.appScope, key.projectScope)
                    // Items are already sorted newest first, so this picks the most recent
                    // conversation.
                    val latestConversation = sorted.firstOrNull { it.kind == TaskListItemKind.Conversation }
                    // This can only match in DefaultFolder sections. It picks the newest item
                    // whose definition is Local and has a non-blank `cliId`.
                    val quickCreateTarget = sorted.firstOrNull { item ->
                        key.sectionKind == TaskProjectionSectionKind.DefaultFolder &&
                            item.definition?.source == TaskDefinitionSource.Local &&
                            !item.cliId.isNullOrBlank()
                    }
                    TaskProjectionSection(
                        identity = "project:$token",
                        kind = key.sectionKind,
                        groupToken = token,
                        product = key.product,
                        effectiveProjectPath = key.assignedPath,
                        projectDisplayTitle = key.assignedPath?.let(names::get),
                        showProductTypeInTitle = showProduct && key.product != TaskProjectProduct.Cloud,
                        taskCount = sorted.size,
                        isExpanded = true,
                        items = sorted,
                        representativeConversationId = latestConversation?.conversation?.id,
                        canQuickCreate = key.sectionKind in QUICK_CREATE_KINDS &&
                            (latestConversation != null || quickCreateTarget != null),
                        sortTimeMillis = sorted.maxOfOrNull { it.sortTimeMillis } ?: Long.MIN_VALUE,
                    )
                }.sortedWith(SECTION_COMPARATOR)
            }
        return TaskProjectionIndex(items, pinned, sections)
    }

    fun projectProjection(index: TaskProjectionIndex, preferences: TaskPreferences): TaskListProjection = TaskListProjection(
        buildList {
            // The pinned section is added only when there are pinned items. When it is collapsed
            // it still reports the count but carries no items.
            if (index.pinnedItems.isNotEmpty()) {
                add(
                    TaskProjectionSection(
                        identity = PINNED_GROUP_TOKEN,
                        kind = TaskProjectionSectionKind.Pinned,
                        groupToken = PINNED_GROUP_TOKEN,
                        taskCount = index.pinnedItems.size,
                        isExpanded = preferences.isPinnedGroupExpanded,
                        items = if (preferences.isPinnedGroupExpanded) index.pinnedItems else emptyList(),
                    ),
                )
            }
            // The `isExpanded = true` set by `buildIndex` is overridden here. A project section is
            // open only if its hash token is in the preferences, and the token stays the same
            // across rebuilds for the same scopes.
            index.projectSections.forEach { section ->
                val expanded = section.groupToken in preferences.expandedGroupTokens
                add(section.copy(isExpanded = expanded, items = if (expanded) section.items else emptyList()))
            }
        },
    )

    /**
     * A `cliType` other than "local_ide" or "local", including null, is treated as Cloud. All
     * Cloud items share one section whatever their path.
     */
    private fun groupKey(item: TaskListItem): GroupKey {
        val product = when (item.cliType) {
            "local_ide" -> TaskProjectProduct.Code
            "local" -> TaskProjectProduct.Work
            else -> TaskProjectProduct.Cloud
        }
        if (product == TaskProjectProduct.Cloud) {
            return GroupKey("remote", UNASSIGNED_SCOPE, product, TaskProjectionSectionKind.Cloud)
        }
        // The default-folder check runs before the path lookup and forces Work. For example, a
        // "local_ide" default-folder item gets the key ("local", `DEFAULT_FOLDER_SCOPE`, Work,
        // DefaultFolder).
        if (item.isDefaultFolder) {
            return GroupKey("local", DEFAULT_FOLDER_SCOPE, TaskProjectProduct.Work, TaskProjectionSectionKind.DefaultFolder)
        }
        // With no conversation or no effective path, the item falls into its product's
        // UnassignedProduct section.
        val path = item.conversation?.let(TaskProjectRules::effectiveProjectPath)
        return GroupKey(
            appScope = if (product == TaskProjectProduct.Work) "local" else "local_ide",
            projectScope = path ?: UNASSIGNED_SCOPE,
            product = product,
            sectionKind = if (path == null) TaskProjectionSectionKind.UnassignedProduct else TaskProjectionSectionKind.Project,
        )
    }

    // Maps each path to its shortest trailing segment suffix that no other path shares.
    private fun disambiguatedProjectTitles(paths: List<String>): Map<String, String> {
        // Empty segments from leading, trailing or doubled slashes are dropped. For example,
        // "/a/x/app" and "/b/y/app" collide on "app" but are unique at "x/app" and "y/app". "a/b"
        // and "/a/b" split the same, so every suffix collides and each keeps its raw path. "/" has
        // no segments, so its range is empty and it also keeps its path.
        val unique = paths.distinct()
        val segmentsByPath = unique.associateWith { path -> path.split('/').filter { it.isNotEmpty() } }
        return unique.associateWith { path ->
            val segments = segmentsByPath.getValue(path)
            (1..segments.size).asSequence()
                .map { suffixCount -> segments.takeLast(suffixCount).joinToString("/") }
                .firstOrNull { candidate ->
                    val candidateSegmentCount = candidate.count { it == '/' } + 1
                    // A shorter other path contributes all of its segments, so "b" clashes with
                    // the two-segment candidate "a/b" only if it ends the same way.
                    unique.none { other ->
                        other != path && segmentsByPath.getValue(other).takeLast(candidateSegmentCount).joinToString("/") == candidate
                    }
                } ?: path
        }
    }

    /**
     * Returns 64 lowercase hex characters, used both as the section token and inside the section
     * identity.
     */
    private fun stableToken(appScope: String, projectScope: String): String {
        return sha256Hex("$appScope\u0000$projectScope")
    }

    private data class GroupKey(
        val appScope: String,
        val projectScope: String,
        val product: TaskProjectProduct,
        val sectionKind: TaskProjectionSectionKind,
    ) {
        val assignedPath: String? get() = projectScope.takeIf { it != UNASSIGNED_SCOPE && it != DEFAULT_FOLDER_SCOPE }
    }

    /**
     * Pinned, Tasks and UnassignedProduct sections are left out, so they never get quick create.
     */
    private val QUICK_CREATE_KINDS = setOf(
        TaskProjectionSectionKind.Cloud,
        TaskProjectionSectionKind.DefaultFolder,
        TaskProjectionSectionKind.Project,
    )
}
