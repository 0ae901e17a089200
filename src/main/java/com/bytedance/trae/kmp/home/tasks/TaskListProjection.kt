/*
 * Holds task items in sections and flattens them, in section order, on each read.
 */
package com.bytedance.trae.kmp.home.tasks

data class TaskListProjection(
    val sections: List<TaskProjectionSection>,
) {
    val items: List<TaskListItem>
        get() = sections.flatMap { it.items }
}
