/*
 * Holds one task record, from either cloud or local source, for kotlinx serialization; optional
 * fields are nullable or defaulted so payloads that omit them still decode.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.Serializable

@Serializable
data class TaskDefinition(
    val source: TaskDefinitionSource,
    val taskId: String,
    val cliId: String? = null,
    val title: String,
    val triggerType: String,
    val mode: String,
    val executionCount: Int,
    val lastExecutionStatus: String? = null,
    val lastExecutionChatSessionStatus: Int? = null,
    val promptTemplate: String = "",
    val cron: String = "",
    val timezone: String? = null,
    val modelName: String? = null,
    val customModel: TaskCustomModel? = null,
    val repoUrl: String? = null,
    val ref: String? = null,
    val enabled: Boolean = false,
    val isPinned: Boolean = false,
    val pinnedAt: String? = null,
    val createdAt: String = "",
    val updatedAt: String = ""
) {
    /**
     * Keys differ by source prefix, so equal task IDs never clash; e.g. Local with null cliId and
     * taskId "t1" gives "local-task::t1", Cloud gives "remote-task:t1".
     */
    val identity: String get() = when (source) {
        TaskDefinitionSource.Cloud -> "remote-task:$taskId"
        TaskDefinitionSource.Local -> "local-task:${cliId.orEmpty()}:$taskId"
    }
}
