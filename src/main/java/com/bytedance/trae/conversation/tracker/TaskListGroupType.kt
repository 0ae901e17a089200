/*
 * Lists task-list group kinds with the string reported for each.
 */
package com.bytedance.trae.conversation.tracker

enum class TaskListGroupType(val value: String) {
    PINNED("pinned"),
    PROJECT("project"),
    UNASSIGNED("unassigned"),
}
