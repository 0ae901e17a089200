/*
 * Separates list rows for conversations from rows for automations.
 */
package com.bytedance.trae.kmp.home.tasks

enum class TaskListItemKind {
    Conversation,
    Automation,
}
