/*
 * Turns task-list interactions into analytics events, building each parameter map and sending it
 * through one private report call to KmpAnalytics. Counts are clamped at zero and enums are
 * reported by their string value. Group tokens must pass toSafeGroupToken: an invalid token drops
 * the group action event, removes the group from structure stats, and is simply left out of a
 * quick-create click. The object keeps no mutable state, so its calls can come in any order.
 */
package com.bytedance.trae.conversation.tracker

import com.bytedance.trae.im.service.CliType
import com.bytedance.trae.kmp.analytics.KmpAnalytics

object TaskListTracker {

    private const val EVENT_PAGE_VIEW = "mob_task_list_page_view"
    private const val EVENT_VIEW_SWITCH = "mob_task_view_switch"
    private const val EVENT_GROUP_ACTION = "mob_task_group_action"
    private const val EVENT_STRUCTURE_STAT = "mob_task_structure_stat"
    private const val EVENT_QUICK_CREATE_CLICK = "mob_task_quick_create_click"
    private const val EVENT_ENTRY_CLICK = "mob_entry_click"

    /**
     * Anchored at both ends, so it matches exactly 64 characters from 0-9 and a-f; uppercase hex
     * or any extra character fails.
     */
    private val GROUP_TOKEN_PATTERN = Regex("^[0-9a-f]{64}$")

    fun trackPageView(
        view: TaskListView,
        memoryHit: Boolean,
        sourceFilter: TaskListSourceFilter,
        taskCount: Int,
        projectCount: Int,
        resultStatus: TaskListResultStatus,
    ) {
        // Negative counts are reported as zero; for example, a taskCount of -3 becomes 0.
        report(
            EVENT_PAGE_VIEW,
            mapOf(
                "view" to view.value,
                "memory_hit" to memoryHit,
                "source_filter" to sourceFilter.value,
                "task_count" to taskCount.coerceAtLeast(0),
                "project_count" to projectCount.coerceAtLeast(0),
                "result_status" to resultStatus.value,
            )
        )
    }

    fun trackViewSwitch(
        fromView: TaskListView,
        toView: TaskListView,
        sourceFilter: TaskListSourceFilter,
    ) {
        // No event is sent when the view does not actually change.
        if (fromView == toView) return
        report(
            EVENT_VIEW_SWITCH,
            mapOf(
                "from_view" to fromView.value,
                "to_view" to toView.value,
                "source_filter" to sourceFilter.value,
            )
        )
    }

    fun trackGroupAction(
        groupType: TaskListGroupType,
        action: TaskListGroupAction,
        groupToken: String,
        taskCount: Int,
    ) {
        // An invalid token drops the whole event.
        val safeToken = toSafeGroupToken(groupToken) ?: return
        report(
            EVENT_GROUP_ACTION,
            mapOf(
                "group_type" to groupType.value,
                "action" to action.value,
                "group_token" to safeToken,
                "task_count" to taskCount.coerceAtLeast(0),
            )
        )
    }

    fun trackStructureStat(
        groups: List<TaskListTrackingGroup>,
        pinnedTaskCount: Int,
    ) {
        // Groups with invalid tokens are dropped, so they are left out of group_count and
        // unassigned_count. For example, three groups where one has a bad token give a group_count
        // of 2.
        val safeGroups = groups.mapNotNull { group ->
            val safeToken = toSafeGroupToken(group.groupToken) ?: return@mapNotNull null
            group.copy(
                groupToken = safeToken,
                taskCount = group.taskCount.coerceAtLeast(0),
            )
        }
        val unassignedCount = safeGroups.count { it.groupType == TaskListGroupType.UNASSIGNED }
        val commonParams = mapOf(
            "group_count" to safeGroups.size,
            "unassigned_count" to unassignedCount,
            "pinned_count" to pinnedTaskCount.coerceAtLeast(0),
        )
        // With no valid groups, a single event with only the shared counts is still sent.
        if (safeGroups.isEmpty()) {
            report(EVENT_STRUCTURE_STAT, commonParams)
            return
        }
        // Otherwise one event is sent per valid group, each repeating the shared counts; two
        // groups send two events.
        safeGroups.forEach { group ->
            report(
                EVENT_STRUCTURE_STAT,
                commonParams + mapOf(
                    "group_token" to group.groupToken,
                    "group_type" to group.groupType.value,
                    "task_count" to group.taskCount,
                )
            )
        }
    }

    fun trackQuickCreateClick(
        groupToken: String,
        cliType: String,
        modeSource: TaskListQuickCreateModeSource?,
        contextStatus: TaskListQuickCreateContextStatus,
    ) {
        // Here an invalid token only leaves out group_token, and the click is still reported.
        val params = buildMap<String, Any> {
            toSafeGroupToken(groupToken)?.let { put("group_token", it) }
            put(
                "cli_type",
                when (cliType.trim().lowercase()) {
                    CliType.IDE.value -> CliType.IDE.value
                    CliType.LOCAL.value -> CliType.LOCAL.value
                    CliType.REMOTE.value -> CliType.REMOTE.value
                    else -> "unknown"
                }
            )
            // mode_source is omitted when null.
            modeSource?.let { put("mode_source", it.value) }
            put("context_status", contextStatus.value)
        }
        report(EVENT_QUICK_CREATE_CLICK, params)
    }

    fun trackMyCraftsEntryClick() {
        report(EVENT_ENTRY_CLICK, mapOf("entry" to "library"))
    }

    /**
     * The single place where events reach KmpAnalytics.
     */
    private fun report(event: String, params: Map<String, Any>) {
        KmpAnalytics.report(event, params)
    }

    // Only tokens of exactly 64 lowercase hex characters are reported; anything else yields null.
    private fun toSafeGroupToken(token: String): String? {
        // Trimmed before matching, so surrounding whitespace is accepted and the trimmed token is
        // what gets reported.
        val normalized = token.trim()
        if (!GROUP_TOKEN_PATTERN.matches(normalized)) return null
        return normalized
    }
}
