/*
 * Lists task-list group actions with the string reported for each.
 */
package com.bytedance.trae.conversation.tracker

enum class TaskListGroupAction(val value: String) {
    EXPAND("expand"),
    COLLAPSE("collapse"),
}
