/*
 * Lists the task-list source filters with the string reported for each.
 */
package com.bytedance.trae.conversation.tracker

enum class TaskListSourceFilter(val value: String) {
    ALL("all"),
    CLOUD("cloud"),
    DEVICE("device"),
}
