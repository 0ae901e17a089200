/*
 * Builds the task list screen state from shared projections. In search mode the rows come straight
 * from the given search tasks. Otherwise each section of the main projection is flattened into an
 * optional header followed by task rows, with tasks looked up by identity. A separate tracking
 * projection supplies the tracking groups and the per-CLI-type counts. In those counts, items
 * whose cliType matches none of IDE, LOCAL or REMOTE count only toward the total. Preference
 * fields are copied through unchanged.
 */
package com.bytedance.trae.home.solo.task

import com.bytedance.trae.im.service.CliType
import com.bytedance.trae.kmp.home.tasks.TaskListProjection
import com.bytedance.trae.kmp.home.tasks.TaskProjectionSection
import com.bytedance.trae.kmp.home.tasks.TaskProjectionSectionKind

object TaskListStateFactory {

    /**
     * While isSearchMode is true the main projection is not used for items. A null searchTasks
     * then yields an empty list rather than failing.
     */
    fun createFromSharedProjection(
        projection: TaskListProjection,
        trackingProjection: TaskListProjection,
        tasksByIdentity: Map<String, TaskModel>,
        filter: FilterOption,
        isSearchMode: Boolean,
        preferences: TaskListPreferences,
        searchTasks: List<TaskModel>? = null
    ): TaskListUiState {
        return TaskListUiState(
            selectedView = preferences.viewMode,
            selectedFilter = filter,
            items = if (isSearchMode) {
                val list = searchTasks.orEmpty()
                // Every row except the last shows a divider. With three results, indices 0 and 1
                // get one and index 2 does not.
                list.mapIndexed { index, task ->
                    TaskListItem.TaskRow(
                        task = task,
                        showDivider = index < list.lastIndex
                    )
                }
            } else {
                projection.sections.flatMap { section ->
                    section.toUiItems(tasksByIdentity)
                }
            },
            isSearchMode = isSearchMode,
            expandedGroupTokens = preferences.expandedGroupTokens,
            isPinnedGroupExpanded = preferences.isPinnedGroupExpanded,
            isViewModeMemoryHit = preferences.isViewModeMemoryHit,
            trackingGroups = trackingProjection.sections.mapNotNull { it.toUiGroup() },
            trackingTaskCounts = trackingProjection.sections.flatMap { it.items }.let { trackingItems ->
                TaskListTrackingTaskCounts(
                    total = trackingItems.size,
                    ide = trackingItems.count { it.cliType == CliType.IDE.value },
                    local = trackingItems.count { it.cliType == CliType.LOCAL.value },
                    remote = trackingItems.count { it.cliType == CliType.REMOTE.value }
                )
            }
        )
    }

    private fun TaskProjectionSection.toUiItems(
        tasksByIdentity: Map<String, TaskModel>
    ): List<TaskListItem> {
        // Items with no identity, or whose identity has no entry in tasksByIdentity, are dropped
        // without error, so there can be fewer rows than section items.
        val tasks = items.mapNotNull { item -> item.identity?.let(tasksByIdentity::get) }
        // The pinned icon appears only on pinned tasks inside a plain Tasks section. Rows in a
        // Pinned section never show it.
        val taskRows = tasks.mapIndexed { index, task ->
            TaskListItem.TaskRow(
                task = task,
                showPinnedIcon = kind == TaskProjectionSectionKind.Tasks && task.isPinned,
                showDivider = index < items.lastIndex
            )
        }
        // The when is used as an expression without an else, so it must cover every section kind,
        // and a new kind has to be given a header choice here.
        return when (kind) {
            TaskProjectionSectionKind.Pinned -> {
                // A header is prepended only when toUiGroup returns a group, which requires a
                // groupToken. Otherwise the section contributes just its rows.
                listOfNotNull(toUiGroup()?.let(TaskListItem::PinnedHeader)) + taskRows
            }
            TaskProjectionSectionKind.Project,
            TaskProjectionSectionKind.Cloud,
            TaskProjectionSectionKind.DefaultFolder,
            TaskProjectionSectionKind.UnassignedProduct -> {
                listOfNotNull(toUiGroup()?.let(TaskListItem::ProjectHeader)) + taskRows
            }
            // Plain Tasks sections never get a header, because toUiGroup returns null for that
            // kind.
            TaskProjectionSectionKind.Tasks -> taskRows
        }
    }

    private fun TaskProjectionSection.toUiGroup(): TaskProjectGroup? {
        // A section that is not of the Tasks kind and has a groupToken becomes a group, typed
        // PINNED for Pinned sections and PROJECT for every other kind. The other fields are copied
        // straight from the section.
        return if (kind != TaskProjectionSectionKind.Tasks) {
            groupToken?.let { token ->
                TaskProjectGroup(
                    type = if (kind == TaskProjectionSectionKind.Pinned) {
                        TaskProjectGroupType.PINNED
                    } else {
                        TaskProjectGroupType.PROJECT
                    },
                    groupToken = token,
                    semanticKind = kind,
                    product = product,
                    effectiveProjectPath = effectiveProjectPath,
                    projectTitle = projectDisplayTitle,
                    taskCount = taskCount,
                    isExpanded = isExpanded,
                    canQuickCreate = canQuickCreate,
                    representativeConversationId = representativeConversationId,
                    showProductTypeInTitle = showProductTypeInTitle
                )
            }
        } else {
            null
        }
    }
}
