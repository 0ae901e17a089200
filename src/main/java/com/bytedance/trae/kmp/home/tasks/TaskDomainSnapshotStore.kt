/*
 * Persists per-account task domain data as versioned JSON strings in a key-value store and reads
 * it back. Each list or preference blob is wrapped in a snapshot holding a schema version; reads
 * return null when the stored text is blank, decoding fails or the version differs, and
 * readSnapshot turns those nulls into empty defaults. Storage errors are swallowed on both read
 * and write. Detail definitions lose several custom model fields, including apiKey and apiHost,
 * before writing, and hidden executions are pruned by boundHiddenExecutions.
 */
package com.bytedance.trae.kmp.home.tasks

import com.bytedance.trae.kmp.storage.KmpKeyValueStore
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Nulls eight custom model fields, including apiKey and apiHost, and leaves every other field as
 * is; a null customModel stays null.
 */
internal fun TaskDefinition.snapshotSafe(): TaskDefinition = copy(
    customModel = customModel?.copy(
        reasoningEffort = null,
        reasoningEffortAlias = null,
        reasoningEffortMap = null,
        vendorId = null,
        apiStyle = null,
        apiHost = null,
        apiKey = null,
        compatible = null,
    ),
)

class TaskDomainSnapshotStore(
    private val storage: KmpKeyValueStore,
) {
    // hasPreferences tells stored preferences apart from the TaskPreferences() default;
    // preferences are read and decoded twice to get both.
    fun readSnapshot(account: TaskAccountKey): Snapshot =
        Snapshot(
            conversations = readConversations(account) ?: emptyList(),
            cloudDefinitions = readCloudDefinitions(account) ?: emptyList(),
            localDefinitions = readLocalDefinitions(account) ?: emptyList(),
            detailDefinitions = readDetailDefinitions(account) ?: emptyList(),
            hiddenExecutions = readHiddenExecutions(account) ?: emptyList(),
            preferences = readPreferences(account) ?: TaskPreferences(),
            hasPreferences = readPreferences(account) != null,
        )

    // Conversations are checked against their own version 2, so a conversation blob stamped with
    // version 1 reads back as null.
    fun readConversations(account: TaskAccountKey): List<TaskConversation>? =
        decode<ConversationSnapshot>(conversationKey(account), CONVERSATION_SCHEMA_VERSION)?.items

    fun writeConversations(account: TaskAccountKey, items: List<TaskConversation>) {
        write(conversationKey(account), ConversationSnapshot(items = items))
    }

    fun readCloudDefinitions(account: TaskAccountKey): List<TaskDefinition>? =
        decode<DefinitionSnapshot>(cloudKey(account), SCHEMA_VERSION)?.items

    fun writeCloudDefinitions(account: TaskAccountKey, items: List<TaskDefinition>) {
        write(cloudKey(account), DefinitionSnapshot(items = items))
    }

    fun readLocalDefinitions(account: TaskAccountKey): List<TaskDefinition>? =
        decode<DefinitionSnapshot>(localKey(account), SCHEMA_VERSION)?.items

    fun writeLocalDefinitions(account: TaskAccountKey, items: List<TaskDefinition>) {
        write(localKey(account), DefinitionSnapshot(items = items))
    }

    fun readDetailDefinitions(account: TaskAccountKey): List<TaskDefinition>? =
        decode<DefinitionSnapshot>(detailKey(account), SCHEMA_VERSION)?.items

    // Items are stripped with snapshotSafe before encoding, so values read back lack the removed
    // custom model fields.
    fun writeDetailDefinitions(account: TaskAccountKey, items: List<TaskDefinition>) {
        write(detailKey(account), DefinitionSnapshot(items = items.map { it.snapshotSafe() }))
    }

    fun readHiddenExecutions(account: TaskAccountKey): List<HiddenExecution>? =
        decode<HiddenSnapshot>(hiddenKey(account), SCHEMA_VERSION)?.items

    // Pruning happens only on write; reads return whatever list was stored.
    fun writeHiddenExecutions(account: TaskAccountKey, items: List<HiddenExecution>) {
        write(
            hiddenKey(account),
            HiddenSnapshot(items = boundHiddenExecutions(items)),
        )
    }

    fun readPreferences(account: TaskAccountKey): TaskPreferences? =
        decode<PreferenceSnapshot>(preferenceKey(account), SCHEMA_VERSION)?.preferences

    fun writePreferences(account: TaskAccountKey, preferences: TaskPreferences) {
        write(preferenceKey(account), PreferenceSnapshot(preferences = preferences))
    }

    // Each key is blanked in its own runCatching, so one storage failure does not stop the rest.
    fun clear(account: TaskAccountKey) {
        // Entries are blanked rather than removed; blank values read back as absent.
        listOf(
            conversationKey(account),
            cloudKey(account),
            localKey(account),
            detailKey(account),
            hiddenKey(account),
            preferenceKey(account),
        ).forEach { key -> runCatching { storage.putString(key, "") } }
    }

    internal fun conversationKey(account: TaskAccountKey): String = key(account, "conversations")
    private fun cloudKey(account: TaskAccountKey): String = key(account, "cloud_definitions")
    private fun localKey(account: TaskAccountKey): String = key(account, "local_definitions")
    private fun detailKey(account: TaskAccountKey): String = key(account, "detail_definitions")
    private fun hiddenKey(account: TaskAccountKey): String = key(account, "hidden_executions")
    private fun preferenceKey(account: TaskAccountKey): String = key(account, "preferences")

    // Account kind, tenant and user are all part of the key, e.g.
    // task_domain_v1:KIND:t1:u1:preferences, keeping accounts apart.
    private fun key(account: TaskAccountKey, suffix: String): String =
        "task_domain_v1:${account.accountKind.name}:${account.tenantId}:${account.userId}:$suffix"

    // Blank text, a storage exception, a JSON error or a schemaVersion other than expected all
    // give null, which callers treat as no stored data.
    private inline fun <reified T : VersionedSnapshot> decode(key: String, expectedVersion: Int): T? {
        val raw = runCatching { storage.getString(key, "") }.getOrNull().orEmpty()
        if (raw.isBlank()) return null
        return runCatching { json.decodeFromString<T>(raw) }
            .getOrNull()
            ?.takeIf { it.schemaVersion == expectedVersion }
    }

    // Encoding and storage errors are discarded, so callers get no signal that a write failed.
    private inline fun <reified T : VersionedSnapshot> write(key: String, value: T) {
        runCatching { storage.putString(key, json.encodeToString(value)) }
    }

    // Gives decode one property to compare against the expected version for every snapshot type.
    private interface VersionedSnapshot {
        val schemaVersion: Int
    }

    @Serializable
    private data class ConversationSnapshot(
        override val schemaVersion: Int = CONVERSATION_SCHEMA_VERSION,
        val items: List<TaskConversation>,
    ) : VersionedSnapshot

    @Serializable
    private data class DefinitionSnapshot(
        override val schemaVersion: Int = SCHEMA_VERSION,
        val items: List<TaskDefinition>,
    ) : VersionedSnapshot

    @Serializable
    private data class HiddenSnapshot(
        override val schemaVersion: Int = SCHEMA_VERSION,
        val items: List<HiddenExecution>,
    ) : VersionedSnapshot

    @Serializable
    private data class PreferenceSnapshot(
        override val schemaVersion: Int = SCHEMA_VERSION,
        val preferences: TaskPreferences,
    ) : VersionedSnapshot

    // Result of readSnapshot; each default is the empty state used when nothing usable is stored.
    data class Snapshot(
        val conversations: List<TaskConversation> = emptyList(),
        val cloudDefinitions: List<TaskDefinition> = emptyList(),
        val localDefinitions: List<TaskDefinition> = emptyList(),
        val detailDefinitions: List<TaskDefinition> = emptyList(),
        val hiddenExecutions: List<HiddenExecution> = emptyList(),
        val preferences: TaskPreferences = TaskPreferences(),
        val hasPreferences: Boolean = false,
    )

    companion object {
        /**
         * Conversation blobs are checked against this version; the three definition lists, hidden
         * executions and preferences share SCHEMA_VERSION.
         */
        private const val CONVERSATION_SCHEMA_VERSION = 2
        private const val SCHEMA_VERSION = 1
        /**
         * Caps only terminal executions; active ones are not counted against it.
         */
        private const val MAX_TERMINAL_HIDDEN_EXECUTIONS = 300
        /**
         * Separate from conversationJson and ignores unknown keys, so blobs with extra fields
         * still decode.
         */
        private val json: Json = Json { ignoreUnknownKeys = true }

        // Keeps every active execution and only the most recent terminal ones, deduplicated by id.
        fun boundHiddenExecutions(items: List<HiddenExecution>): List<HiddenExecution> {
            val active = items.filter(HiddenExecution::isActiveForRetention)
            // Terminal items sort newest first by updatedAt, falling back to createdAt, with
            // unparseable times last and ties broken by ascending id; e.g. with 301 terminal items
            // the oldest is dropped.
            val terminal = items
                .asSequence()
                .filterNot(HiddenExecution::isActiveForRetention)
                .sortedWith(
                    compareByDescending<HiddenExecution> { item ->
                        item.updatedAt.timestampOrNull() ?: item.createdAt.timestampOrNull() ?: Long.MIN_VALUE
                    }.thenBy(HiddenExecution::id),
                ).take(MAX_TERMINAL_HIDDEN_EXECUTIONS)
                .toList()
            // Active items come first, so when an id appears in both groups the active entry is
            // kept; the result can exceed 300 when many are active.
            return (active + terminal).distinctBy(HiddenExecution::id)
        }

        private fun String.timestampOrNull(): Long? =
            runCatching { Instant.parse(this).toEpochMilliseconds() }.getOrNull()
    }
}
