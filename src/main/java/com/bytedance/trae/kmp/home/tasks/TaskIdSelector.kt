/*
 * Holds a reusable function reference that reads a task definition's taskId.
 */
package com.bytedance.trae.kmp.home.tasks

private val taskIdSelector: (TaskDefinition) -> String = TaskDefinition::taskId
