/*
 * Serializable marker for whether a task definition is cloud or local.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.Serializable

@Serializable
enum class TaskDefinitionSource {
    Cloud,
    Local,
}
