/*
 * Three-state value that keeps Unknown apart from a known NoHistory answer.
 */
package com.bytedance.trae.kmp.home.tasks

enum class TaskPraiseHistory {
    Unknown,
    HasHistory,
    NoHistory,
}
