/*
 * Moves a user's legacy task-list view mode to the new model exactly once. The userId overload
 * wraps that user's account settings store in the storage interface. The storage overload reads
 * the stored mode, erases every legacy key, and maps the value to a TaskViewMode.
 */
package com.bytedance.trae.kmp.home.setting.scope

import com.bytedance.trae.conversation.AccountSettingsKeva
import com.bytedance.trae.kmp.home.tasks.TaskViewMode

internal object AndroidLegacyTaskViewModeMigration {
    const val VIEW_MODE_KEY = "task_list_view_mode_v1"
    const val EXPANSION_KEY = "task_project_expansion_v1"
    const val PINNED_EXPANDED_KEY = "task_pinned_group_expanded_v1"

    fun consume(userId: String): TaskViewMode? {
        val keva = AccountSettingsKeva.getKeva(userId)
        val storage = object : AndroidLegacyTaskPreferenceStorage {
            override fun getString(key: String): String? = keva.getString(key, null)
            override fun erase(key: String) = keva.erase(key)
        }
        return consume(storage)
    }

    // Reads the legacy view mode, then erases all legacy task keys regardless of the outcome.
    internal fun consume(storage: AndroidLegacyTaskPreferenceStorage): TaskViewMode? {
        // A failing read gives null; the value is trimmed, so " project " still maps to Project.
        val viewMode = runCatching { storage.getString(VIEW_MODE_KEY) }.getOrNull()?.trim()
        // Each erase is wrapped separately so one failure does not stop the rest; after a
        // successful erase, a second consume returns null.
        listOf(VIEW_MODE_KEY, EXPANSION_KEY, PINNED_EXPANDED_KEY).forEach { key ->
            runCatching { storage.erase(key) }
        }
        // Matching is case-sensitive, so "Task" or an unknown value gives null.
        return when (viewMode) {
            "task" -> TaskViewMode.Task
            "project" -> TaskViewMode.Project
            else -> null
        }
    }
}
