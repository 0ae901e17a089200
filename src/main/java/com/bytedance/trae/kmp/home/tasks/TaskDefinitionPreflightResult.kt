/*
 * Outcome of checking a task definition before use: found with its definition, deleted, or failed.
 */
package com.bytedance.trae.kmp.home.tasks

sealed interface TaskDefinitionPreflightResult {
    data class Found(val definition: TaskDefinition) : TaskDefinitionPreflightResult

    data object Deleted : TaskDefinitionPreflightResult

    data object Failed : TaskDefinitionPreflightResult
}
