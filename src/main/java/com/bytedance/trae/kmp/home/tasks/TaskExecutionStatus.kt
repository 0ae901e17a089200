/*
 * Execution state values a task can carry: normal, running, waiting, error.
 */
package com.bytedance.trae.kmp.home.tasks

enum class TaskExecutionStatus {
    Normal,
    Running,
    Waiting,
    Error,
}
