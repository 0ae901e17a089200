/*
 * Holds a partial update for a TaskConversation. Each field is either Missing, meaning keep the
 * stored value, or Present, meaning overwrite it, even with null. parse turns a JSON payload into
 * a patch. newConversation builds a new record from a patch. applyTo merges a patch onto an
 * existing record. applyTo never copies the patch id and never compares it with current.id, so
 * matching a patch to its record happens outside this class.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.json.jsonObject

/** 会话类 patch 数据。只有 id 是必读字段。 */
internal data class ConversationPatch(
    val id: String,
    val chatSessionId: PatchField<String?> = PatchField.Missing,
    val title: PatchField<String> = PatchField.Missing,
    val cliType: PatchField<String?> = PatchField.Missing,
    val environment: PatchField<String?> = PatchField.Missing,
    val cliId: PatchField<String?> = PatchField.Missing,
    val mode: PatchField<String> = PatchField.Missing,
    val status: PatchField<String?> = PatchField.Missing,
    val userId: PatchField<String?> = PatchField.Missing,
    val parentConversationId: PatchField<String?> = PatchField.Missing,
    val repoBranch: PatchField<String?> = PatchField.Missing,
    val latestTaskId: PatchField<String?> = PatchField.Missing,
    val latestTaskStatus: PatchField<String?> = PatchField.Missing,
    val latestTaskUpdateTime: PatchField<String?> = PatchField.Missing,
    val latestTask: PatchField<TaskConversationLatestTask?> = PatchField.Missing,
    val source: PatchField<TaskConversationSource?> = PatchField.Missing,
    val cliConversationStatus: PatchField<Int?> = PatchField.Missing,
    val cliAvailable: PatchField<Boolean?> = PatchField.Missing,
    val workspace: PatchField<String?> = PatchField.Missing,
    val ownerProjectAbsolutePath: PatchField<String?> = PatchField.Missing,
    val ownerProjectWorkspaceStatus: PatchField<String?> = PatchField.Missing,
    val ownerProjectId: PatchField<String?> = PatchField.Missing,
    val latestProjectId: PatchField<String?> = PatchField.Missing,
    val gitUri: PatchField<String?> = PatchField.Missing,
    val iconType: PatchField<String?> = PatchField.Missing,
    val hiddenStatus: PatchField<String?> = PatchField.Missing,
    val scheduledTaskId: PatchField<String?> = PatchField.Missing,
    val isDefaultFolder: PatchField<Boolean> = PatchField.Missing,
    val isPinned: PatchField<Boolean> = PatchField.Missing,
    val pinnedAt: PatchField<String?> = PatchField.Missing,
    val createdAt: PatchField<String> = PatchField.Missing,
    val updatedAt: PatchField<String> = PatchField.Missing,
) {
    fun newConversation(): TaskConversation? {
        // A record is only built when chatSessionId is Present with a non-blank string. Missing,
        // Present(null) and Present("  ") all yield null, so a partial patch for an unknown
        // conversation does not produce an entry without a session.
        val value = chatSessionId.valueOr<String?>(null)?.takeIf { it.isNotBlank() } ?: return null
        // The seed starts with an empty title, and applyTo then overlays every Present field. A
        // patch with title Present("Fix build") ends with that title, while a patch whose title is
        // Missing keeps "". Re-applying chatSessionId writes back the same non-blank value.
        return applyTo(TaskConversation(id = id, chatSessionId = value, title = ""))
    }

    // Each field falls back to the matching value of current through valueOr. A Present
    // chatSessionId of null is turned into "" by orEmpty, because the record field is non-null.
    fun applyTo(current: TaskConversation): TaskConversation =
        current.copy(
            chatSessionId = chatSessionId.valueOr(current.chatSessionId).orEmpty(),
            title = title.valueOr(current.title),
            cliType = cliType.valueOr(current.cliType),
            environment = environment.valueOr(current.environment),
            cliId = cliId.valueOr(current.cliId),
            mode = mode.valueOr(current.mode),
            status = status.valueOr(current.status),
            userId = userId.valueOr(current.userId),
            parentConversationId = parentConversationId.valueOr(current.parentConversationId),
            repoBranch = repoBranch.valueOr(current.repoBranch),
            latestTaskId = latestTaskId.valueOr(current.latestTaskId),
            latestTaskStatus = latestTaskStatus.valueOr(current.latestTaskStatus),
            latestTaskUpdateTime = latestTaskUpdateTime.valueOr(current.latestTaskUpdateTime),
            latestTask = latestTask.valueOr(current.latestTask),
            source = source.valueOr(current.source),
            cliConversationStatus = cliConversationStatus.valueOr(current.cliConversationStatus),
            cliAvailable = cliAvailable.valueOr(current.cliAvailable),
            workspace = workspace.valueOr(current.workspace),
            ownerProjectAbsolutePath = ownerProjectAbsolutePath.valueOr(current.ownerProjectAbsolutePath),
            ownerProjectWorkspaceStatus = ownerProjectWorkspaceStatus.valueOr(current.ownerProjectWorkspaceStatus),
            latestTaskSourceLocalFolder = when (val patch = latestTask) {
                // latestTaskSourceLocalFolder has no patch field of its own and is derived from
                // latestTask. Missing keeps the current folder. Present(null) clears it.
                // Present(task) takes task.source?.localFolder, which is null when that task has
                // no source.
                PatchField.Missing -> current.latestTaskSourceLocalFolder
                is PatchField.Present -> patch.value?.source?.localFolder
            },
            ownerProjectId = ownerProjectId.valueOr(current.ownerProjectId),
            latestProjectId = latestProjectId.valueOr(current.latestProjectId),
            gitUri = gitUri.valueOr(current.gitUri),
            iconType = iconType.valueOr(current.iconType),
            hiddenStatus = hiddenStatus.valueOr(current.hiddenStatus),
            scheduledTaskId = scheduledTaskId.valueOr(current.scheduledTaskId),
            isDefaultFolder = isDefaultFolder.valueOr(current.isDefaultFolder),
            isPinned = isPinned.valueOr(current.isPinned),
            pinnedAt = pinnedAt.valueOr(current.pinnedAt),
            createdAt = createdAt.valueOr(current.createdAt),
            updatedAt = updatedAt.valueOr(current.updatedAt),
        )

    companion object {
        // Returns null instead of throwing on any failure. Cases include malformed JSON, a
        // top-level value that is not an object (jsonObject throws), or an error raised inside
        // patch().
        fun parse(payload: String): ConversationPatch? =
            runCatching {
                // The payload must be a JSON object. An array or a primitive at the top level
                // throws here and is mapped to null by getOrNull.
                conversationJson.parseToJsonElement(payload).jsonObject.patch()
            }.getOrNull()
    }
}
