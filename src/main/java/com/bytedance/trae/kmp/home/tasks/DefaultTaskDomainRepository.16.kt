package com.bytedance.trae.kmp.home.tasks

import com.bytedance.trae.kmp.log.KmpALog
import com.bytedance.trae.kmp.network.KmpHttpRequestOptions
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.Json

/**
 * Default task domain repository.
 */
class DefaultTaskDomainRepository : TaskDomainRepository {
    private val mutableState: MutableStateFlow<TaskDomainState>

    override val state: StateFlow<TaskDomainState>

    private var activeAccount: TaskAccountKey? = null

    private fun logOpenFailure(operation: String, stage: String, reason: String, fields: Map<String, Any?>) {
        // Caller fields are added last and overwrite stage, reason or logid when they share a key;
        // the linked map keeps insertion order in the log.
        KmpALog.error(OPEN_LOG_MODULE, operation, linkedMapOf<String, Any?>(
            "stage" to stage,
            "reason" to reason,
            "logid" to "unavailable"
        ).also { it.putAll(fields) })
    }

    private fun normalizeConversation(
        conversation: TaskConversation,
        clis: Map<String, TaskCli> = mutableState.value.clis
    ): TaskConversation = TaskProjectRules.withResolvedProduct(conversation, clis)

    private fun applyCliCatalog(snapshot: TaskCliCatalogSnapshot) {
        // Snapshots for another account, or with a revision no newer than the one applied, are
        // dropped, so revisions must strictly increase per account.
        if (snapshot.account != activeAccount || snapshot.revision <= mutableState.value.cliCatalogRevision) return
        // A non-authoritative catalog never replaces an authoritative one.
        if (
            mutableState.value.cliCatalogStatus == TaskCliCatalogStatus.Authoritative &&
            snapshot.status != TaskCliCatalogStatus.Authoritative
        ) return
        val clis = snapshot.clis.associateBy { it.id }
        // Every canonical conversation is re-resolved against the incoming catalog, not the one
        // currently in state.
        val conversations = mutableState.value.canonicalConversations.mapValues { (_, conversation) ->
            normalizeConversation(conversation, clis)
        }
        val updated = mutableState.value.copy(
            canonicalConversations = conversations,
            conversations = conversations.filterValues { it.hiddenStatus.isNullOrBlank() },
            clis = clis,
            cliCatalogStatus = mutableState.value.cliCatalogStatus.advance(snapshot.status),
            cliCatalogRevision = snapshot.revision
        )
        persistConversations(conversations)
        mutableState.value = updated
    }

    private fun isSearchItemVisible(item: TaskSearchItem): Boolean {
        // Items with a null or blank cliId are always visible; others are hidden only once the
        // catalog is authoritative and lacks that id.
        val cliId = item.cliId?.takeIf { it.isNotBlank() } ?: return true
        val current = mutableState.value
        return current.cliCatalogStatus != TaskCliCatalogStatus.Authoritative || cliId in current.clis
    }

    /**
     * Prefix match ignores case: "zh-TW" gives "zh-cn", "ja-JP" gives "ja", anything else,
     * including "", gives "en".
     */
    private fun normalizedLanguage(raw: String): String = when {
        raw.lowercase().startsWith("zh") -> "zh-cn"
        raw.lowercase().startsWith("ja") -> "ja"
        else -> "en"
    }

    private data class ConversationFetchResult(
        val items: List<TaskConversation>?,
        val httpFailureStatus: Int? = null
    )

    private sealed interface ConversationMutation {
        val id: String

        data class Rename(override val id: String, val title: String) : ConversationMutation

        data class SetPinned(
            override val id: String,
            val pinned: Boolean
        ) : ConversationMutation

        data class Delete(override val id: String) : ConversationMutation
    }

    private data class ConversationMutationResponse(
        val result: TaskConversationMutationResult,
        val conversation: TaskConversation? = null,
        val patch: ConversationPatch? = null
    )

    internal sealed interface Event {
        data class Activate(
            val account: TaskAccountKey,
            val refresh: Boolean,
            val migratedViewMode: TaskViewMode?
        ) : Event

        data class AutomationDeleted(val taskId: String) : Event
    }

    private companion object {
        private const val OPEN_LOG_MODULE = "KMP.TaskDomain"
        lateinit var json: Json
        lateinit var CONVERSATION_QUERIES: Map<String, String>
        lateinit var REMOTE_OPTIONS: KmpHttpRequestOptions
        lateinit var AI_OPTIONS: KmpHttpRequestOptions
    }
}
