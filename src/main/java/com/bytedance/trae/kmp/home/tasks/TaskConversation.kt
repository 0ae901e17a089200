/*
 * Holds one task conversation record as an immutable value that kotlinx.serialization can encode
 * and decode; it has no methods and keeps timestamps and statuses as raw strings or integers.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.Serializable

/**
 * Only id, chatSessionId and title lack defaults, so decoding fails when any of them is missing,
 * while every other property falls back to null, false or an empty string. The nested latestTask,
 * source and lastResolvedProduct types need serializers of their own for this to compile.
 */
@Serializable
data class TaskConversation(
    val id: String,
    val chatSessionId: String,
    val title: String,
    val cliType: String? = null,
    val environment: String? = null,
    val cliId: String? = null,
    val mode: String = "",
    val status: String? = null,
    val userId: String? = null,
    val parentConversationId: String? = null,
    val repoBranch: String? = null,
    val latestTaskId: String? = null,
    val latestTaskStatus: String? = null,
    val latestTaskUpdateTime: String? = null,
    val latestTask: TaskConversationLatestTask? = null,
    val source: TaskConversationSource? = null,
    val cliConversationStatus: Int? = null,
    val cliAvailable: Boolean? = null,
    val workspace: String? = null,
    val ownerProjectAbsolutePath: String? = null,
    val ownerProjectWorkspaceStatus: String? = null,
    val latestTaskSourceLocalFolder: String? = null,
    val ownerProjectId: String? = null,
    val latestProjectId: String? = null,
    val gitUri: String? = null,
    val iconType: String? = null,
    val hiddenStatus: String? = null,
    val scheduledTaskId: String? = null,
    val isDefaultFolder: Boolean = false,
    val isPinned: Boolean = false,
    val pinnedAt: String? = null,
    val createdAt: String = "",
    val updatedAt: String = "",
    val lastResolvedProduct: TaskProjectProduct? = null,
)
