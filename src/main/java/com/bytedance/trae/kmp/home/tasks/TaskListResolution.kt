/*
 * Four possible states for a task list: loading, content, empty or failed.
 */
package com.bytedance.trae.kmp.home.tasks

enum class TaskListResolution {
    Loading,
    Content,
    Empty,
    Failed,
}
