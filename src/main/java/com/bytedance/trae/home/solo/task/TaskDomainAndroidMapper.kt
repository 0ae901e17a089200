/*
 * Translates conversation records between the Android service model and the shared task model, in
 * both directions. Conversation.toTaskConversation drops records lacking an id or CLI conversation
 * id and fills nullable text and flags with defaults. TaskConversation.toAndroidConversation
 * rebuilds the Android record, deriving cliType and mode from a resolved product. Nested source
 * and latest-task objects go through the private field-by-field helpers at the end, so a field
 * added to either model must be copied in both directions.
 */
package com.bytedance.trae.home.solo.task

import com.bytedance.trae.im.service.CliType
import com.bytedance.trae.im.service.Conversation
import com.bytedance.trae.im.service.ConversationLatestTask
import com.bytedance.trae.im.service.ConversationSource
import com.bytedance.trae.im.service.Mode
import com.bytedance.trae.kmp.home.tasks.TaskConversation
import com.bytedance.trae.kmp.home.tasks.TaskConversationLatestTask
import com.bytedance.trae.kmp.home.tasks.TaskConversationSource
import com.bytedance.trae.kmp.home.tasks.TaskProjectProduct

/**
 * Returns null when id or cliConversationId is null, empty or whitespace only, so callers only
 * receive records keyed by both; cliConversationId is carried over as chatSessionId. Null title,
 * mode, createdAt and updatedAt become empty strings, and null isDefaultFolder or isPinned become
 * false. lastResolvedProduct is matched case-sensitively against enum names: "Code" maps to Code,
 * while "code" or an unknown name yields null.
 */
internal fun Conversation.toTaskConversation(): TaskConversation? {
    val resolvedId = id?.takeIf { it.isNotBlank() } ?: return null
    val resolvedCliConversationId = cliConversationId?.takeIf { it.isNotBlank() } ?: return null
    return TaskConversation(
        id = resolvedId,
        chatSessionId = resolvedCliConversationId,
        title = title.orEmpty(),
        environment = environment,
        cliId = cliId,
        mode = mode.orEmpty(),
        status = status,
        cliType = cliType,
        userId = userId,
        parentConversationId = parentConversationId,
        repoBranch = repoBranch,
        latestTaskId = latestTaskId,
        latestTaskStatus = latestTaskStatus,
        latestTaskUpdateTime = latestTaskUpdateTime,
        latestTask = latestTask?.toTaskConversationLatestTask(),
        source = source?.toTaskConversationSource(),
        cliConversationStatus = cliConversationStatus,
        cliAvailable = cliAvailable,
        workspace = workspace,
        ownerProjectAbsolutePath = ownerProjectAbsolutePath,
        ownerProjectWorkspaceStatus = ownerProjectWorkSpaceStatus,
        latestTaskSourceLocalFolder = latestTaskSourceLocalFolder,
        ownerProjectId = ownerProjectId,
        latestProjectId = latestProjectId,
        gitUri = gitUri,
        iconType = iconType,
        hiddenStatus = hiddenStatus,
        scheduledTaskId = scheduledTaskId,
        isDefaultFolder = isDefaultFolder == true,
        isPinned = isPinned == true,
        pinnedAt = pinnedAt,
        createdAt = createdAt.orEmpty(),
        updatedAt = updatedAt.orEmpty(),
        lastResolvedProduct = lastResolvedProduct?.let { product ->
            TaskProjectProduct.entries.firstOrNull { it.name == product }
        },
    )
}

internal fun TaskConversation.toAndroidConversation(): Conversation {
    // Surrounding spaces and letter case in the stored cliType are removed before it is compared
    // with the CliType values.
    val typedCliType = cliType?.trim()?.lowercase()
    // A known CLI type decides the product; otherwise the last resolved product is kept.
    val resolvedProduct = when {
        typedCliType == CliType.REMOTE.value -> TaskProjectProduct.Cloud
        typedCliType == CliType.IDE.value -> TaskProjectProduct.Code
        // A local CLI maps to Work unless the previous product was Code, so a Code conversation
        // whose cliType reads local stays Code.
        typedCliType == CliType.LOCAL.value -> if (lastResolvedProduct == TaskProjectProduct.Code) {
            TaskProjectProduct.Code
        } else {
            TaskProjectProduct.Work
        }
        else -> lastResolvedProduct
    }
    // When latestTask is null but latestTaskSourceLocalFolder is set, a minimal latest task is
    // built whose source holds only that folder, so readers of latestTask.source still see it.
    // lastResolvedProduct is stored as its enum name, which is the form the name lookup in
    // toTaskConversation expects.
    return Conversation(
        id = id,
        parentConversationId = parentConversationId,
        hiddenStatus = hiddenStatus,
        scheduledTaskId = scheduledTaskId,
        cliConversationId = chatSessionId,
        userId = userId,
        cliId = cliId,
        title = title,
        workspace = workspace,
        repoBranch = repoBranch,
        ownerProjectAbsolutePath = ownerProjectAbsolutePath,
        ownerProjectWorkSpaceStatus = ownerProjectWorkspaceStatus,
        ownerProjectId = ownerProjectId,
        latestProjectId = latestProjectId,
        source = source?.toAndroidConversationSource(),
        gitUri = gitUri,
        mode = if (resolvedProduct == TaskProjectProduct.Code) {
            // Only the Code product forces the Code mode value; any other product, or none, keeps
            // the stored mode.
            Mode.CODE.value
        } else {
            mode
        },
        status = status,
        cliType = when (resolvedProduct) {
            // With no resolved product the original, untrimmed cliType passes through; otherwise
            // cliType is rewritten to the value belonging to the product. For example,
            // lastResolvedProduct Cloud with an unrecognised cliType falls to the else branch
            // above and writes CliType.REMOTE.value.
            null -> cliType
            TaskProjectProduct.Cloud -> CliType.REMOTE.value
            TaskProjectProduct.Work -> CliType.LOCAL.value
            TaskProjectProduct.Code -> CliType.IDE.value
        },
        environment = environment,
        latestTaskId = latestTaskId,
        latestTaskStatus = latestTaskStatus,
        latestTaskUpdateTime = latestTaskUpdateTime,
        latestTask = latestTask?.toAndroidConversationLatestTask()
            ?: latestTaskSourceLocalFolder?.let { localFolder ->
                ConversationLatestTask(
                    source = ConversationSource(localFolder = localFolder),
                )
            },
        latestTaskSourceLocalFolder = latestTaskSourceLocalFolder,
        createdAt = createdAt,
        updatedAt = updatedAt,
        iconType = iconType,
        cliConversationStatus = cliConversationStatus,
        cliAvailable = cliAvailable,
        isDefaultFolder = isDefaultFolder,
        isPinned = isPinned,
        pinnedAt = pinnedAt,
        lastResolvedProduct = lastResolvedProduct?.name,
    )
}

/**
 * Copies the six source fields unchanged; it is the reverse of toTaskConversationSource.
 */
private fun TaskConversationSource.toAndroidConversationSource(): ConversationSource = ConversationSource(
    repoUrl = repoUrl,
    repoName = repoName,
    ref = ref,
    type = type,
    localFolder = localFolder,
    remoteFolder = remoteFolder,
)

/**
 * The nested source goes through toAndroidConversationSource; every other field is copied as is.
 */
private fun TaskConversationLatestTask.toAndroidConversationLatestTask(): ConversationLatestTask = ConversationLatestTask(
    id = id,
    conversationId = conversationId,
    cliTaskId = cliTaskId,
    status = status,
    errCode = errCode,
    submitTime = submitTime,
    runStartTime = runStartTime,
    createdAt = createdAt,
    updatedAt = updatedAt,
    source = source?.toAndroidConversationSource(),
)

/**
 * Field-for-field copy of the source, used both for the conversation source and inside the latest
 * task.
 */
private fun ConversationSource.toTaskConversationSource(): TaskConversationSource = TaskConversationSource(
    repoUrl = repoUrl,
    repoName = repoName,
    ref = ref,
    type = type,
    localFolder = localFolder,
    remoteFolder = remoteFolder,
)

/**
 * Mirror of toAndroidConversationLatestTask, converting the nested source with
 * toTaskConversationSource.
 */
private fun ConversationLatestTask.toTaskConversationLatestTask(): TaskConversationLatestTask = TaskConversationLatestTask(
    id = id,
    conversationId = conversationId,
    cliTaskId = cliTaskId,
    status = status,
    errCode = errCode,
    submitTime = submitTime,
    runStartTime = runStartTime,
    createdAt = createdAt,
    updatedAt = updatedAt,
    source = source?.toTaskConversationSource(),
)
