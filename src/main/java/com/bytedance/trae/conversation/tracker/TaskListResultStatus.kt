/*
 * Lists task-list result outcomes with the string reported for each.
 */
package com.bytedance.trae.conversation.tracker

enum class TaskListResultStatus(val value: String) {
    SUCCESS("success"),
    FAIL("fail"),
}
