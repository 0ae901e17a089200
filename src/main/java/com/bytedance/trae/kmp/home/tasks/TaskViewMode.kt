/*
 * Serializable two-value mode for the task view, either Task or Project.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.Serializable

@Serializable
enum class TaskViewMode {
    Task,
    Project,
}
