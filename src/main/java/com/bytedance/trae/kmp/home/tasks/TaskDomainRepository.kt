/*
 * Declares the task domain repository contract and the shared conversion helpers around
 * conversations and definitions. The repository exposes a StateFlow of TaskDomainState plus plain
 * and suspending calls for accounts, definitions, conversations and automations. Incoming JSON
 * conversation objects become ConversationPatch values whose fields are PatchField: Missing when
 * the key is absent, Present (possibly null or defaulted) when given, and valueOr applies them
 * over current values. Full conversation snapshots are merged with mergePlatformSnapshot, which
 * keeps old values wherever the update is null or blank. prepareForOpen runs openValidationFailure
 * first and only then stamps automation fields onto the conversation.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlinx.coroutines.flow.StateFlow
import kotlinx.datetime.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

interface TaskDomainRepository : TaskConversationOpenPreparer {
    val state: StateFlow<TaskDomainState>

    /**
     * refresh defaults to true and migratedViewMode to null, so a bare call passes only the
     * account.
     */
    fun activate(
        account: TaskAccountKey,
        refresh: Boolean = true,
        migratedViewMode: TaskViewMode? = null,
    )

    fun logout()

    fun refresh()

    suspend fun refreshAndAwaitCompletion()

    fun updatePreferences(preferences: TaskPreferences)

    fun updateCliCatalog(snapshot: TaskCliCatalogSnapshot)

    suspend fun refreshCloudDefinitions(): Boolean

    suspend fun loadNextCloudDefinitions(): Boolean

    suspend fun refreshLocalDefinition(
        cliId: String?,
        taskId: String,
    ): TaskLocalDefinitionRefreshResult

    /**
     * The result is Found, Deleted or Failed; cliId defaults to null, and cloud definitions only
     * match executions with a blank cliId (see matches below).
     */
    suspend fun preflightDefinition(
        source: TaskDefinitionSource,
        taskId: String,
        cliId: String? = null,
    ): TaskDefinitionPreflightResult

    suspend fun resolveConversationById(id: String): TaskConversation?

    suspend fun resolveConversationBySession(sessionId: String): TaskConversation?

    suspend fun searchConversations(
        keyword: String,
        pageSize: Int,
        pageIndex: Int,
    ): TaskSearchPage?

    fun searchCachedConversations(
        keyword: String,
        userQueriesByConversation: Map<String, List<String?>>,
    ): TaskSearchPage

    fun allConversations(): List<TaskConversation>

    fun reconcileConversation(conversation: TaskConversation)

    /**
     * Plain nullable lookup, paired with the suspending resolveConversationById and
     * resolveConversationBySession above.
     */
    fun conversationById(id: String): TaskConversation?

    fun conversationBySession(sessionId: String): TaskConversation?

    fun latestConversation(): TaskConversation?

    suspend fun setConversationPinned(
        id: String,
        pinned: Boolean,
    ): TaskConversationMutationResult

    suspend fun renameConversation(
        id: String,
        title: String,
    ): TaskConversationMutationResult

    /**
     * Returns nothing, while deleteConversationRemote suspends and reports a
     * TaskConversationMutationResult.
     */
    fun deleteConversation(id: String)

    suspend fun deleteConversationRemote(id: String): TaskConversationMutationResult

    fun supportsAutomationPin(identity: String): Boolean

    suspend fun setAutomationPinned(
        identity: String,
        pinned: Boolean,
    ): Boolean

    fun automationIsPinned(identity: String): Boolean?

    fun markAutomationDeleted(taskId: String)

    suspend fun deleteAutomationSessions(identity: String): TaskAutomationSessionsDeleteResult

    suspend fun openLatestExecution(identity: String): TaskConversation?

    fun automationExecutionContextByConversationId(id: String): TaskAutomationExecutionContext?

    suspend fun resolveAutomationExecutionContextByConversationId(id: String): TaskAutomationExecutionContext?

    fun applyConversationSnapshot(conversations: List<TaskConversation>)

    fun applyConversationPush(
        proto: Int,
        payload: String?,
    )

    fun applyScheduledTaskPush(
        proto: Int,
        payload: String?,
    )

    fun praiseHistory(): TaskPraiseHistory?
}

/**
 * Lenient Json shared by patch decoding, so unknown keys in nested latest_task and source objects
 * are ignored instead of failing.
 */
internal val conversationJson = Json {
    ignoreUnknownKeys = true
}

/**
 * Missing keeps the current value; Present replaces it even with null, so an explicit JSON null
 * clears a nullable field. Example: Present(null).valueOr("x") gives null, Missing.valueOr("x")
 * gives "x".
 */
internal fun <T> PatchField<T>.valueOr(current: T): T = when (this) {
    PatchField.Missing -> current
    is PatchField.Present -> value
}

/**
 * Returns null when id is absent, JSON null or blank, so such objects yield no patch. A key
 * holding an object or array where a primitive is read makes jsonPrimitive throw, as does a
 * latest_task or source object that fails to decode.
 */
internal fun JsonObject.patch(): ConversationPatch? {
    val id = get("id")?.jsonPrimitive?.contentOrNull?.takeIf(String::isNotBlank) ?: return null
    // Server keys can differ from field names, e.g. cli_conversation_id fills chatSessionId;
    // title, mode, created_at and updated_at use the non-null string reader.
    return ConversationPatch(
        id = id,
        chatSessionId = patchString("cli_conversation_id"),
        title = patchRequiredString("title"),
        cliType = patchString("cli_type"),
        environment = patchString("environment"),
        cliId = patchString("cli_id"),
        mode = patchRequiredString("mode"),
        status = patchString("status"),
        userId = patchString("user_id"),
        parentConversationId = patchString("parent_conversation_id"),
        repoBranch = patchString("repo_branch"),
        latestTaskId = patchString("latest_task_id"),
        latestTaskStatus = patchString("latest_task_status"),
        latestTaskUpdateTime = patchString("latest_task_update_time"),
        latestTask = field("latest_task") { element ->
            conversationJson.decodeFromJsonElement(ConversationLatestTaskDto.serializer(), element).domain()
        },
        source = field("source") { element ->
            conversationJson.decodeFromJsonElement(ConversationSourceDto.serializer(), element).domain()
        },
        cliConversationStatus = patchInteger("cli_conversation_status"),
        cliAvailable = patchNullableBoolean("cli_available"),
        workspace = patchString("workspace"),
        ownerProjectAbsolutePath = patchString("owner_project_absolute_path"),
        ownerProjectWorkspaceStatus = patchString("owner_project_workspace_status"),
        ownerProjectId = patchString("owner_project_id"),
        latestProjectId = patchString("latest_project_id"),
        gitUri = patchString("git_uri"),
        iconType = patchString("icon_type"),
        hiddenStatus = patchString("hidden_status"),
        scheduledTaskId = patchString("scheduled_task_id"),
        isDefaultFolder = patchBoolean("is_default_folder"),
        isPinned = patchBoolean("is_pinned"),
        pinnedAt = patchString("pinned_at"),
        createdAt = patchRequiredString("created_at"),
        updatedAt = patchRequiredString("updated_at"),
    )
}

/**
 * An explicit JSON null gives Present(null); a number or boolean comes back as its text, e.g. 5
 * becomes "5".
 */
private fun JsonObject.patchString(key: String): PatchField<String?> =
    if (containsKey(key)) PatchField.Present(this[key]?.jsonPrimitive?.contentOrNull) else PatchField.Missing

/**
 * An explicit null yields Present of an empty string, so applying it with valueOr sets the field
 * to empty rather than keeping the old value.
 */
private fun JsonObject.patchRequiredString(key: String): PatchField<String> =
    if (containsKey(key)) PatchField.Present(this[key]?.jsonPrimitive?.contentOrNull.orEmpty()) else PatchField.Missing

/**
 * An explicit null, or a value whose text is not true or false such as "yes", yields
 * Present(false).
 */
private fun JsonObject.patchBoolean(key: String): PatchField<Boolean> =
    if (containsKey(key)) PatchField.Present(this[key]?.jsonPrimitive?.booleanOrNull ?: false) else PatchField.Missing

/**
 * Unlike patchBoolean, keeps null, so an explicit null can clear the field.
 */
private fun JsonObject.patchNullableBoolean(key: String): PatchField<Boolean?> =
    if (containsKey(key)) PatchField.Present(this[key]?.jsonPrimitive?.booleanOrNull) else PatchField.Missing

/**
 * intOrNull gives null for null, text, decimals or numbers outside Int range, e.g. 3.5 or
 * 3000000000.
 */
private fun JsonObject.patchInteger(key: String): PatchField<Int?> =
    if (containsKey(key)) PatchField.Present(this[key]?.jsonPrimitive?.intOrNull) else PatchField.Missing

/**
 * An absent key gives Missing; JSON null gives Present(null) without calling decode, so decoders
 * never receive JsonNull.
 */
private inline fun <T> JsonObject.field(name: String, decode: (JsonElement) -> T?): PatchField<T?> {
    if (!containsKey(name)) return PatchField.Missing
    return PatchField.Present(this[name]?.takeUnless { it is JsonNull }?.let(decode))
}

/**
 * Like field, but always calls decode, passing null for JSON null, so decode chooses the fallback
 * value.
 */
private inline fun <T> JsonObject.requiredField(name: String, decode: (JsonElement?) -> T): PatchField<T> {
    if (!containsKey(name)) return PatchField.Missing
    return PatchField.Present(decode(this[name]?.takeUnless { it is JsonNull }))
}

/**
 * Copies the ten listed DTO fields one to one; fields not passed here, such as reasoningEffort or
 * apiKey, keep TaskCustomModel's defaults.
 */
internal fun TaskCustomModelDto.domain(): TaskCustomModel =
    TaskCustomModel(
        provider = provider,
        isPreset = isPreset,
        configName = configName,
        configSource = configSource,
        modelName = modelName,
        displayModelName = displayModelName,
        useRemoteService = useRemoteService,
        multimodal = multimodal,
        promptMaxTokens = promptMaxTokens,
        toolcallHistoryMaxTokens = toolcallHistoryMaxTokens,
    )

/**
 * Delegates to the source-based overload so definitions and raw ids build identical keys.
 */
internal fun TaskDefinition.pushKey(): String = source.pushKey(taskId)

/**
 * The key is the enum name, a colon, then the task id, e.g. Local with id abc gives "Local:abc",
 * so equal ids from the two sources stay distinct.
 */
internal fun TaskDefinitionSource.pushKey(taskId: String): String =
    "${name}:$taskId"

/**
 * Keeps only the fields a hidden execution stores; pin state, workspace and other conversation
 * fields are dropped.
 */
internal fun TaskConversation.hiddenExecution(): HiddenExecution =
    HiddenExecution(
        id = id,
        chatSessionId = chatSessionId,
        cliId = cliId,
        scheduledTaskId = scheduledTaskId,
        title = title,
        mode = mode,
        status = status,
        createdAt = createdAt,
        updatedAt = updatedAt,
    )

/**
 * The update wins field by field: non-blank strings and non-null values replace, blank or null
 * fall back to the current value. isDefaultFolder and isPinned are always taken from the update.
 * Example: current title "A" with update title "" keeps "A", while update isPinned false unpins a
 * pinned conversation.
 */
internal fun TaskConversation.mergePlatformSnapshot(update: TaskConversation): TaskConversation =
    copy(
        chatSessionId = update.chatSessionId.takeIf(String::isNotBlank) ?: chatSessionId,
        title = update.title.takeIf(String::isNotBlank) ?: title,
        cliType = update.cliType ?: cliType,
        environment = update.environment ?: environment,
        cliId = update.cliId ?: cliId,
        mode = update.mode.takeIf(String::isNotBlank) ?: mode,
        status = update.status ?: status,
        userId = update.userId ?: userId,
        parentConversationId = update.parentConversationId ?: parentConversationId,
        repoBranch = update.repoBranch ?: repoBranch,
        latestTaskId = update.latestTaskId ?: latestTaskId,
        latestTaskStatus = update.latestTaskStatus ?: latestTaskStatus,
        latestTaskUpdateTime = update.latestTaskUpdateTime ?: latestTaskUpdateTime,
        latestTask = update.latestTask ?: latestTask,
        source = update.source ?: source,
        cliConversationStatus = update.cliConversationStatus ?: cliConversationStatus,
        cliAvailable = update.cliAvailable ?: cliAvailable,
        workspace = update.workspace ?: workspace,
        ownerProjectAbsolutePath = update.ownerProjectAbsolutePath ?: ownerProjectAbsolutePath,
        ownerProjectWorkspaceStatus = update.ownerProjectWorkspaceStatus
            ?: ownerProjectWorkspaceStatus,
        latestTaskSourceLocalFolder = update.latestTaskSourceLocalFolder
            ?: latestTaskSourceLocalFolder,
        ownerProjectId = update.ownerProjectId ?: ownerProjectId,
        latestProjectId = update.latestProjectId ?: latestProjectId,
        gitUri = update.gitUri ?: gitUri,
        iconType = update.iconType ?: iconType,
        hiddenStatus = update.hiddenStatus ?: hiddenStatus,
        scheduledTaskId = update.scheduledTaskId ?: scheduledTaskId,
        isDefaultFolder = update.isDefaultFolder,
        isPinned = update.isPinned,
        pinnedAt = update.pinnedAt ?: pinnedAt,
        createdAt = update.createdAt.takeIf(String::isNotBlank) ?: createdAt,
        updatedAt = update.updatedAt.takeIf(String::isNotBlank) ?: updatedAt,
        lastResolvedProduct = update.lastResolvedProduct ?: lastResolvedProduct,
    )

// Maps the product type reported for the CLI onto the conversation's cli type.
internal fun TaskConversation.withFullDetail(
    cliProductType: String?,
    cliAvailable: Boolean?,
): TaskConversation {
    // null and empty keep the current cliType; trae_ide becomes local_ide and trae_work becomes
    // local; anything else, such as "remote", passes through unchanged.
    val normalizedCliType = when (cliProductType) {
        null -> cliType
        "" -> cliType
        "trae_ide" -> "local_ide"
        "trae_work" -> "local"
        "remote" -> "remote"
        else -> cliProductType
    }
    // local_ide forces mode to code; cliAvailable is overwritten even with null, unlike
    // mergePlatformSnapshot, which keeps the old value for null.
    return copy(
        cliType = normalizedCliType,
        mode = if (normalizedCliType == "local_ide") "code" else mode,
        cliAvailable = cliAvailable,
    )
}

/**
 * Parses an ISO-8601 instant; any parse failure, including a blank string, yields null instead of
 * throwing.
 */
internal fun String.timestampMillisOrNull(): Long? =
    runCatching { Instant.parse(this).toEpochMilliseconds() }.getOrNull()

/**
 * The task id must match first; a cloud definition then needs a null or blank execution cliId, and
 * a local one needs a cliId equal to the definition's.
 */
internal fun HiddenExecution.matches(definition: TaskDefinition): Boolean {
    if (scheduledTaskId != definition.taskId) return false
    return when (definition.source) {
        TaskDefinitionSource.Cloud -> cliId.isNullOrBlank()
        TaskDefinitionSource.Local -> cliId == definition.cliId
    }
}

/**
 * Requires hiddenStatus scheduled_task and no cliId, so a local run that carries a cliId is
 * excluded.
 */
internal fun TaskConversation.isCloudAutomationExecution(): Boolean =
    hiddenStatus == "scheduled_task" && cliId.isNullOrBlank()

/**
 * Returns null when validation fails and the conversation unchanged when there is no hint.
 */
internal fun TaskConversation.prepareForOpen(
    identifier: ConversationIdentifier,
    automationHint: AutomationExecutionHint?,
): TaskConversation? {
    if (openValidationFailure(identifier, automationHint) != null) return null
    automationHint?.source ?: return this
    // Validation already returned missing_hint_cli_id for a Local hint without a non-blank cliId,
    // so requireNotNull cannot throw here; Cloud clears any cliId.
    val normalizedCliId = when (automationHint.source) {
        TaskDefinitionSource.Cloud -> null
        TaskDefinitionSource.Local -> requireNotNull(automationHint.cliId?.takeIf(String::isNotBlank))
    }
    // Stamps the automation identity that matches and isCloudAutomationExecution check, e.g. a
    // Cloud hint for task t1 gives hiddenStatus scheduled_task, scheduledTaskId t1 and cliId null.
    return copy(
        hiddenStatus = "scheduled_task",
        scheduledTaskId = automationHint.taskId,
        cliId = normalizedCliId,
    )
}

// Returns a reason code when the conversation does not fit the identifier or automation hint, else null.
internal fun TaskConversation.openValidationFailure(
    identifier: ConversationIdentifier,
    automationHint: AutomationExecutionHint?,
): String? {
    // Compares whichever id the identifier carries; a mismatch is reported before any hint check,
    // and without a hint identity is the only check.
    val identityMatches = when (identifier) {
        is ConversationIdentifier.ConversationId -> id == identifier.value
        is ConversationIdentifier.ChatSessionId -> chatSessionId == identifier.value
    }
    if (!identityMatches) return "identifier_mismatch"
    if (automationHint == null) return null
    if (automationHint.taskId.isBlank()) return "blank_task_id"
    // A null hint session id skips this check.
    if (automationHint.chatSessionId != null && automationHint.chatSessionId != chatSessionId) {
        return "hint_session_id_mismatch"
    }
    // A null or blank hiddenStatus or scheduledTaskId is accepted because prepareForOpen fills it
    // in; only a different non-blank value fails.
    if (!hiddenStatus.isNullOrBlank() && hiddenStatus != "scheduled_task") {
        return "hidden_status_mismatch"
    }
    if (!scheduledTaskId.isNullOrBlank() && scheduledTaskId != automationHint.taskId) {
        return "task_id_mismatch"
    }
    return when (automationHint.source) {
        TaskDefinitionSource.Cloud -> {
            // Cloud needs blanks on both sides; e.g. hint cliId "c1" fails with
            // unexpected_hint_cli_id before the conversation's own cliId is looked at.
            if (!automationHint.cliId.isNullOrBlank()) return "unexpected_hint_cli_id"
            if (!cliId.isNullOrBlank()) return "unexpected_conversation_cli_id"
            null
        }
        TaskDefinitionSource.Local -> {
            // A Local hint must name a CLI; a conversation with no cliId passes and gets the
            // hint's id in prepareForOpen, while a different non-blank id fails.
            val hintCliId = automationHint.cliId?.takeIf(String::isNotBlank)
            when {
                hintCliId == null -> "missing_hint_cli_id"
                !cliId.isNullOrBlank() && cliId != hintCliId -> "cli_id_mismatch"
                else -> null
            }
        }
    }
}
