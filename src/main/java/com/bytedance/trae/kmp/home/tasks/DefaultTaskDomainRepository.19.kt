package com.bytedance.trae.kmp.home.tasks

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow

/**
 * dispatcher is not stored as a property, so only initializers can use it.
 */
class DefaultTaskDomainRepository(
    private val preferencesStore: TaskPreferencesStore,
    private val snapshotStore: TaskDomainSnapshotStore,
    private val observeAuthState: () -> Flow<AuthState>,
    private val accountKeyProvider: () -> TaskAccountKey?,
    private val localDefinitionRefresher: suspend (TaskRuntime.CliId, TaskId) -> Boolean,
    private val personalSpaceIdProvider: () -> Long?,
    private val spaceIdSeedSource: () -> Flow<Long?>,
    dispatcher: CoroutineDispatcher,
    private val sharedState: ApplicationSharedState? = null,
) : TaskDomainRepository {
    private enum class Source {
        Conversation,
        Cloud,
        Local,
    }

    private sealed interface Event {
        data class SnapshotLoaded(
            val revision: Long,
            val generation: Long,
            val account: TaskAccountKey,
            val refresh: Boolean,
            val snapshot: TaskDomainSnapshotStore.Snapshot,
            val migratedViewMode: TaskViewMode?,
        ) : Event

        /**
         * items is untyped because each Source delivers a different payload.
         */
        data class SourceLoaded(
            val generation: Long,
            val source: Source,
            val items: Any?,
            val requestVersion: Long,
            val requestType: String = "full_refresh",
            val silent: Boolean = false,
            val append: Boolean = false,
            val completion: CompletableDeferred<Boolean>? = null,
            val httpFailureStatus: Int? = null,
        ) : Event

        data object Refresh : Event
        /**
         * The sender awaits this deferred, so any handling path that never completes it leaves
         * that caller suspended.
         */
        data class RefreshAndAwaitCompletion(val completion: CompletableDeferred<Unit>) : Event
        data class ManualConversationSnapshot(val items: List<TaskConversation>) : Event
        data object Logout : Event

        data class PreferencesChanged(
            val preferences: TaskPreferences,
        ) : Event

        data class ScheduledTaskChanged(
            val definition: TaskDefinition,
        ) : Event

        data class ScheduledTaskDeleted(
            val source: TaskDefinitionSource,
            val taskId: String,
        ) : Event

        /**
         * Same rule for the result deferred: every path must complete it, or the requester never
         * resumes.
         */
        data class LocalDefinitionRequested(
            val cliId: String,
            val taskId: String,
            val result: CompletableDeferred<TaskLocalDefinitionRefreshResult>,
        ) : Event
    }

    /**
     * Events carry the generation value they were created under; this field holds the repository's
     * current generation and starts at zero.
     */
    private var generation: Long = 0L
}
