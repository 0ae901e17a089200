/*
 * Picks the target for quick-creating a task in one project section of the filtered task list.
 * resolve rebuilds the projection index from the domain state and finds the section by group
 * token. It first looks for an existing conversation item, and returns a copy of that conversation
 * carrying the item's CLI type and mode and the section's product. Only default-folder sections
 * fall back to a local definition that has a CLI id, which gives a direct target with no
 * conversation or project path. selectForMode chooses between work and code items in both paths.
 */
package com.bytedance.trae.kmp.home.tasks

object TaskProjectQuickCreateResolver {
    fun resolve(
        state: TaskDomainState,
        filter: TaskSourceFilter,
        groupToken: String,
        preferredMode: TaskQuickCreatePreferredMode?,
    ): TaskProjectQuickCreateTarget? {
        // The index is rebuilt on every call from all items, using the current automation policy
        // and the given filter, so sections match those produced for the same state and filter.
        val index = TaskProjectProjection.buildIndex(
            TaskDomainProjector.filterItems(
                TaskDomainProjector.buildAllItems(state, TaskAutomationCapability.currentPolicy()),
                filter,
            ),
        )
        // Returns null when no section has this token or the matching section disallows quick
        // create; if tokens repeat, the first matching section wins.
        val section = index.projectSections.firstOrNull { it.groupToken == groupToken && it.canQuickCreate } ?: return null
        val candidate = selectForMode(
            items = section.items.filter { it.kind == TaskListItemKind.Conversation },
            product = section.product,
            preferredMode = preferredMode,
        )
        if (candidate != null) {
            // A conversation-kind item without a conversation yields null here, without trying the
            // local fallback.
            val conversation = candidate.conversation ?: return null
            val mergedConversation = conversation.copy(
                cliType = candidate.cliType,
                mode = candidate.mode,
                lastResolvedProduct = section.product,
            )
            return TaskProjectQuickCreateTarget(
                kind = TaskProjectQuickCreateTargetKind.Conversation,
                conversation = mergedConversation,
                cliId = mergedConversation.cliId,
                cliType = mergedConversation.cliType.orEmpty(),
                mode = mergedConversation.mode,
                projectPath = section.effectiveProjectPath,
                isDefaultFolder = section.kind == TaskProjectionSectionKind.DefaultFolder,
            )
        }
        // Sections other than the default folder have no fallback.
        if (section.kind != TaskProjectionSectionKind.DefaultFolder) return null
        val localCandidate = selectForMode(
            items = section.items.filter { item ->
                item.definition?.source == TaskDefinitionSource.Local && !item.cliId.isNullOrBlank()
            },
            product = section.product,
            preferredMode = preferredMode,
        ) ?: return null
        return TaskProjectQuickCreateTarget(
            kind = TaskProjectQuickCreateTargetKind.DirectDefaultFolder,
            cliId = localCandidate.cliId,
            cliType = localCandidate.cliType.orEmpty(),
            mode = localCandidate.mode,
            isDefaultFolder = true,
        )
    }

    // The preferred mode only matters for Work projects that offer both "work" and "code" items.
    private fun selectForMode(
        items: List<TaskListItem>,
        product: TaskProjectProduct?,
        preferredMode: TaskQuickCreatePreferredMode?,
    ): TaskListItem? {
        val fallback = items.firstOrNull()
        if (fallback == null) return null
        // Example: a Work section with modes [work, code] returns the work item when preferredMode
        // is null and the code item for Code; with only work items, the first item is returned
        // whatever the preference.
        if (product != TaskProjectProduct.Work || items.none { item -> item.mode.equals("work", ignoreCase = true) } || items.none { item -> item.mode.equals("code", ignoreCase = true) }) {
            return fallback
        }
        // Any preference other than Code, including null, asks for "work".
        val requestedMode = if (preferredMode == TaskQuickCreatePreferredMode.Code) "code" else "work"
        return items.firstOrNull { item -> item.mode.equals(requestedMode, ignoreCase = true) } ?: fallback
    }
}
