/*
 * Three outcomes of a local definition refresh: found, not found, or failed.
 */
package com.bytedance.trae.kmp.home.tasks

enum class TaskLocalDefinitionRefreshResult {
    Found,
    NotFound,
    Failed,
}
