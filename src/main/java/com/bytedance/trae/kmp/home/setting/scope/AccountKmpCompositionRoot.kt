/*
 * Holds at most one account repository at a time and publishes the session as a StateFlow that is
 * either LoggedOut or Active with that repository's state. Activating a snapshot with the current
 * scope key only syncs the live repository. A different key tears down the old repository, its
 * collector job and its child coroutine scope, then builds a new one through the factory under a
 * fresh scope id. A collector copies each repository state into the session flow until that
 * repository is replaced or closed.
 */
package com.bytedance.trae.kmp.home.setting.scope

import com.bytedance.trae.kmp.home.setting.account.data.AccountRepository
import com.bytedance.trae.kmp.home.setting.account.model.AccountScopeKey
import com.bytedance.trae.kmp.home.setting.account.model.AccountSessionState
import com.bytedance.trae.kmp.home.setting.account.model.AccountState
import com.bytedance.trae.kmp.home.setting.account.model.PlatformAccountSnapshot

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest

class AccountKmpCompositionRoot(
    private val repositoryFactory: AccountRepositoryFactory,
    private val ownerScope: CoroutineScope
) {
    private var scopeId = 0L
    private var accountScope: AccountKmpScope? = null
    private var repositoryStateJob: Job? = null
    private val mutableSessionState = MutableStateFlow<AccountSessionState>(AccountSessionState.LoggedOut)

    val sessionState: StateFlow<AccountSessionState> = mutableSessionState.asStateFlow()
    val currentRepository: AccountRepository?
        get() = repository

    val currentScopeKey: AccountScopeKey?
        get() = repository?.state?.value?.scopeKey

    private var repository: AccountRepository? = null

    fun activate(snapshot: PlatformAccountSnapshot) {
        require(snapshot.accountId.isNotBlank())
        // For the same scope key the live repository is updated in place, so its state and
        // collector survive and the session stays Active.
        if (repository?.state?.value?.scopeKey == snapshot.scopeKey) {
            repository?.syncPlatformSnapshot(snapshot)
            return
        }
        // Teardown runs before the new repository is published, so the old collector's identity
        // check already fails once the new one becomes current.
        closeCurrentAccount()
        val scope = AccountKmpScope(ownerScope)
        // Pre-increment gives the first repository id 1 and each later activation the next number.
        val nextRepository = repositoryFactory.create(
            scopeId = ++scopeId,
            snapshot = snapshot,
            ownerScope = scope.coroutineScope
        )
        accountScope = scope
        repository = nextRepository
        // Set synchronously so sessionState is Active as soon as activate returns, before the
        // collector coroutine has started.
        mutableSessionState.value = AccountSessionState.Active(nextRepository.state.value)
        repositoryStateJob = scope.coroutineScope.launch {
            nextRepository.state.collectLatest { state ->
                // Ignore emissions from a repository that has since been replaced.
                // The check and the write are retried together, so a switch or logout published in
                // between is never overwritten.
                while (true) {
                    val current = mutableSessionState.value
                    if (repository !== nextRepository) break
                    if (mutableSessionState.compareAndSet(current, AccountSessionState.Active(state))) break
                }
            }
        }
    }

    /**
     * Returns false when nothing is active or the snapshot is for another scope key; it never
     * switches accounts.
     */
    fun replaceCurrentProfile(snapshot: PlatformAccountSnapshot): Boolean {
        val currentRepository = repository ?: return false
        if (currentRepository.state.value.scopeKey != snapshot.scopeKey) return false
        currentRepository.replacePlatformProfile(snapshot)
        return true
    }

    fun logout() {
        closeCurrentAccount()
        mutableSessionState.value = AccountSessionState.LoggedOut
    }

    /**
     * The repository is cleared before the job is cancelled, so a collector still running sees a
     * mismatch and stops writing.
     */
    private fun closeCurrentAccount() {
        repository?.close()
        repository = null
        repositoryStateJob?.cancel()
        repositoryStateJob = null
        accountScope?.close()
        accountScope = null
    }
}

private class AccountKmpScope(ownerScope: CoroutineScope) {
    /**
     * The parent is the owner's Job, so cancelling the owner cancels this scope, and the
     * supervisor stops one failing child from cancelling its siblings.
     */
    private val job = SupervisorJob(ownerScope.coroutineContext[Job])
    val coroutineScope: CoroutineScope = CoroutineScope(ownerScope.coroutineContext + job)

    fun close() {
        // Cancels only this child job; the owner scope keeps running.
        coroutineScope.cancel()
    }
}
