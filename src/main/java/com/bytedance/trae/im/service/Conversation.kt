package com.bytedance.trae.im.service

import java.io.Serializable

/** A chat conversation as the app's list and chat screens hand it around; cliConversationId is its chat session. */
data class Conversation(
    val id: String? = null,
    val parentConversationId: String? = null,
    val hiddenStatus: String? = null,
    val scheduledTaskId: String? = null,
    val cliConversationId: String? = null,
    val userId: String? = null,
    val cliId: String? = null,
    val title: String? = null,
    val workspace: String? = null,
    val repoBranch: String? = null,
    val ownerProjectAbsolutePath: String? = null,
    val ownerProjectWorkSpaceStatus: String? = null,
    val ownerProjectId: String? = null,
    val latestProjectId: String? = null,
    val source: ConversationSource? = null,
    val gitUri: String? = null,
    val mode: String? = null,
    val status: String? = null,
    val cliType: String? = null,
    var environment: String? = null,
    val latestTaskId: String? = null,
    val latestTaskStatus: String? = null,
    val latestTaskUpdateTime: String? = null,
    val latestTask: ConversationLatestTask? = null,
    val latestTaskSourceLocalFolder: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val iconType: String? = null,
    val cliConversationStatus: Int? = null,
    val cliAvailable: Boolean? = null,
    val isDefaultFolder: Boolean? = null,
    val isPinned: Boolean? = null,
    val pinnedAt: String? = null,
    val lastResolvedProduct: String? = null,
) : Serializable {
    /** Runs on the user's own machine (a local CLI or IDE) rather than in the cloud. */
    val isLocal: Boolean
        get() = environment == CliType.LOCAL.value || environment == CliType.IDE.value

    /** The environment the chat screen shows: the set one, else the conversation's CLI type; null when neither is known. */
    val displayEnvironment: String?
        get() = environment ?: cliType
}

/** Where a conversation's code comes from: a repository or a local/remote folder. */
data class ConversationSource(
    val repoUrl: String? = null,
    val repoName: String? = null,
    val ref: String? = null,
    val type: String? = null,
    val localFolder: String? = null,
    val remoteFolder: String? = null,
) : Serializable

/** The latest task run in a conversation. */
data class ConversationLatestTask(
    val id: String? = null,
    val conversationId: String? = null,
    val cliTaskId: String? = null,
    val status: String? = null,
    val errCode: String? = null,
    val submitTime: String? = null,
    val runStartTime: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val source: ConversationSource? = null,
) : Serializable
