/*
 * Process-wide holder that wires an account composition root and a task domain repository to one
 * supervisor scope and keeps them in step. Activation and logout go to both, account first, so the
 * task repository is keyed to the same account as the session. Each account repository gets a
 * root-data loader built from the shared HTTP client, the snapshot's account kind and the request
 * environment. CLI catalog updates are applied only for the user whose session is currently
 * active.
 */
package com.bytedance.trae.kmp.home.setting.scope

import com.bytedance.trae.kmp.home.setting.account.data.AccountRepository
import com.bytedance.trae.kmp.home.setting.account.data.AccountRootRequestContext
import com.bytedance.trae.kmp.home.setting.account.data.DefaultAccountRepository
import com.bytedance.trae.kmp.home.setting.account.data.DefaultAccountRootDataLoader
import com.bytedance.trae.kmp.home.setting.account.model.AccountKind
import com.bytedance.trae.kmp.home.setting.account.model.AccountScopeKey
import com.bytedance.trae.kmp.home.setting.account.model.AccountSessionState
import com.bytedance.trae.kmp.home.setting.account.model.PlatformAccountSnapshot
import com.bytedance.trae.kmp.home.tasks.DefaultTaskDomainRepository
import com.bytedance.trae.kmp.home.tasks.TaskAccountKey
import com.bytedance.trae.kmp.home.tasks.TaskAccountKind
import com.bytedance.trae.kmp.home.tasks.TaskCli
import com.bytedance.trae.kmp.home.tasks.TaskCliCatalogSnapshot
import com.bytedance.trae.kmp.home.tasks.TaskCliCatalogStatus
import com.bytedance.trae.kmp.home.tasks.TaskDomainRepository
import com.bytedance.trae.kmp.home.tasks.TaskDomainSnapshotStore
import com.bytedance.trae.kmp.home.tasks.TaskViewMode
import com.bytedance.trae.kmp.host.KmpHostEnvironment
import com.bytedance.trae.kmp.network.KmpHttpClient
import com.bytedance.trae.kmp.settings.CmpFeatureSnapshot
import com.bytedance.trae.kmp.storage.KmpKeyValueStorage

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.StateFlow
import kotlinx.datetime.TimeZone

class AccountKmpRuntime(
    val featureSnapshot: CmpFeatureSnapshot,
    httpClient: KmpHttpClient,
    requestEnvironment: AccountRootRequestEnvironment,
    processDispatcher: CoroutineDispatcher = Dispatchers.Default
) {
    /**
     * A SupervisorJob keeps one failing child from cancelling the task repository or the account
     * scopes, and nothing here cancels this scope.
     */
    private val processScope = CoroutineScope(SupervisorJob() + processDispatcher)
    /**
     * Language and timezone are lambdas, so each call reads the current host language and system
     * default zone rather than values captured at construction.
     */
    internal val taskDomainRepository: TaskDomainRepository = DefaultTaskDomainRepository(
        httpClient = httpClient,
        snapshotStore = TaskDomainSnapshotStore(KmpKeyValueStorage),
        ownerScope = processScope,
        languageProvider = { KmpHostEnvironment.languageCode },
        timezoneProvider = { TimeZone.currentSystemDefault().id },
        repositoryDispatcher = processDispatcher
    )
    /**
     * Each factory call builds a new loader and request context, so after a switch the loader
     * follows the new snapshot's account kind.
     */
    private val root = AccountKmpCompositionRoot(
        repositoryFactory = AccountRepositoryFactory { scopeId, snapshot, accountScope ->
            DefaultAccountRepository(
                scopeId = scopeId,
                initialSnapshot = snapshot,
                rootDataLoader = DefaultAccountRootDataLoader(
                    httpClient = httpClient,
                    context = AccountRootRequestContext(
                        accountKind = snapshot.accountKind,
                        isOversea = requestEnvironment.isOversea,
                        isIOS = requestEnvironment.isIOS,
                        deviceId = requestEnvironment.deviceId
                    )
                ),
                ownerScope = accountScope
            )
        },
        ownerScope = processScope
    )
    internal val sessionState: StateFlow<AccountSessionState>
        get() = root.sessionState

    /**
     * Only the task repository receives migratedViewMode; the composition root is given just the
     * snapshot.
     */
    fun activate(snapshot: PlatformAccountSnapshot, migratedViewMode: TaskViewMode? = null) {
        root.activate(snapshot)
        taskDomainRepository.activate(
            account = taskAccountKey(snapshot),
            migratedViewMode = migratedViewMode
        )
    }

    /**
     * Only the account repository sees the new profile, and the task repository keeps its existing
     * account key.
     */
    fun replaceCurrentProfile(snapshot: PlatformAccountSnapshot): Boolean = root.replaceCurrentProfile(snapshot)

    fun logout() {
        root.logout()
        taskDomainRepository.logout()
    }

    fun updateTaskCliCatalog(
        accountId: String,
        revision: Long,
        status: TaskCliCatalogStatus,
        clis: List<TaskCli>
    ) {
        // Updates are dropped when logged out or for another user id, for example a catalog for
        // user B that arrives after a switch to A.
        val active = sessionState.value as? AccountSessionState.Active ?: return
        if (active.account.scopeKey.accountId != accountId) return
        taskDomainRepository.updateCliCatalog(
            TaskCliCatalogSnapshot(
                account = taskAccountKey(active.account.scopeKey),
                revision = revision,
                status = status,
                clis = clis
            )
        )
    }

    fun requireTaskDomainRepository(): TaskDomainRepository = taskDomainRepository

    internal fun processCoroutineContext(): CoroutineContext = processScope.coroutineContext

    internal fun accountRepositoryOrNull(): AccountRepository? = root.currentRepository
}

/**
 * The when has no else branch, so adding an AccountKind fails to compile until it is mapped here.
 */
private fun taskAccountKey(snapshot: PlatformAccountSnapshot): TaskAccountKey =
    TaskAccountKey(
        accountKind = when (snapshot.accountKind) {
            AccountKind.PublicCloud -> TaskAccountKind.PublicCloud
            AccountKind.ByteCloud -> TaskAccountKind.ByteCloud
            AccountKind.Enterprise -> TaskAccountKind.Enterprise
        },
        tenantId = snapshot.tenantId,
        userId = snapshot.accountId
    )

/**
 * Builds the same mapping from a scope key, as used for catalog updates that have only the
 * session's key.
 */
private fun taskAccountKey(key: AccountScopeKey): TaskAccountKey =
    TaskAccountKey(
        accountKind = when (key.accountKind) {
            AccountKind.PublicCloud -> TaskAccountKind.PublicCloud
            AccountKind.ByteCloud -> TaskAccountKind.ByteCloud
            AccountKind.Enterprise -> TaskAccountKind.Enterprise
        },
        tenantId = key.tenantId,
        userId = key.accountId
    )
