/*
 * Immutable snapshot of the automation list: tasks as an id map plus an ordering list, paging and
 * loading flags, pending-task id sets and templates. withTasks replaces map and order together.
 */
package com.bytedance.trae.kmp.home.automation.data

data class AutomationState(
    val tasksById: Map<String, AutomationTask> = emptyMap(),
    val taskOrder: List<String> = emptyList(),
    val nextPageToken: String? = null,
    val hasLoadedFirstPage: Boolean = false,
    val isLoadingFirstPage: Boolean = false,
    val isRefreshing: Boolean = false,
    val isLoadingNextPage: Boolean = false,
    val nextPageFailed: Boolean = false,
    val pendingTaskIds: Set<String> = emptySet(),
    val togglePendingTaskIds: Set<String> = emptySet(),
    val templates: List<AutomationTemplate> = emptyList(),
    val hasLoadedTemplates: Boolean = false,
    val isLoadingTemplates: Boolean = false,
) {
    /**
     * Rebuilt on each read; ids missing from tasksById are skipped.
     */
    val tasks: List<AutomationTask>
        get() = taskOrder.mapNotNull { taskId -> tasksById[taskId] }

    fun withTasks(tasks: Collection<AutomationTask>): AutomationState {
        val taskList = tasks.toList()
        // With duplicate ids the map keeps the last task but taskOrder keeps each id, so [a1, b,
        // a2] yields tasks [a2, b, a2].
        val map = taskList.associateBy { it.id }
        return copy(
            tasksById = map,
            taskOrder = taskList.map { it.id },
        )
    }

    companion object {
        /**
         * Every other field starts at its default.
         */
        fun withTasks(tasks: Collection<AutomationTask>, hasLoadedFirstPage: Boolean = false): AutomationState =
            AutomationState(hasLoadedFirstPage = hasLoadedFirstPage).withTasks(tasks)
    }
}
