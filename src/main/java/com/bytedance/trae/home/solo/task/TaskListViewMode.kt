/*
 * Two layouts; selectViewMode maps PROJECT to the domain's Project mode.
 */
package com.bytedance.trae.home.solo.task

/** How the task list is laid out: one list of tasks, or tasks grouped by project. */
enum class TaskListViewMode {
    TASK,
    PROJECT,
}
