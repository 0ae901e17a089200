/*
 * Keeps one account's state in a StateFlow and applies every change to it through a single queue
 * of events, read by one coroutine that init starts. The public methods only put events on that
 * queue. refreshRootData also suspends until each domain it asked for has reported back. Each
 * loader runs in its own coroutine and posts its result back as another event. Because of this,
 * the in-flight flags, the profile revision and the waiter lists are only read or changed inside
 * reduce, one event at a time. A profile result is dropped when an authoritative platform profile
 * arrived after that load started.
 */
package com.bytedance.trae.kmp.home.setting.account.data

import com.bytedance.trae.kmp.home.setting.account.model.AccountDataErrorKind
import com.bytedance.trae.kmp.home.setting.account.model.AccountProfileSnapshot
import com.bytedance.trae.kmp.home.setting.account.model.AccountState
import com.bytedance.trae.kmp.home.setting.account.model.CommercialIdentity
import com.bytedance.trae.kmp.home.setting.account.model.CreditsBalance
import com.bytedance.trae.kmp.home.setting.account.model.DomainState
import com.bytedance.trae.kmp.home.setting.account.model.PlatformAccountSnapshot
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class DefaultAccountRepository(
    private val scopeId: Long,
    initialSnapshot: PlatformAccountSnapshot,
    private val rootDataLoader: AccountRootDataLoader,
    ownerScope: CoroutineScope,
    private val repositoryDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : AccountRepository {
    /**
     * Child of the owner's Job, so cancelling the owner also cancels this repository; as a
     * supervisor it does not cancel itself when one child coroutine fails. If the owner scope has
     * no Job, it has no parent.
     */
    private val repositoryJob = SupervisorJob(ownerScope.coroutineContext[Job])
    /**
     * repositoryJob replaces the owner's Job, and repositoryDispatcher replaces the owner's
     * dispatcher, in the combined context.
     */
    private val repositoryScope =
        CoroutineScope(ownerScope.coroutineContext + repositoryJob + repositoryDispatcher)

    private val mutableState = MutableStateFlow(AccountState.from(initialSnapshot))
    override val state: StateFlow<AccountState> = mutableState.asStateFlow()

    /**
     * With unlimited capacity, trySend from the non-suspending methods never fails for lack of
     * space while the channel is open. After close its failed result is ignored.
     */
    private val events = Channel<Event>(capacity = Channel.UNLIMITED)
    /**
     * A set flag means a load for that domain is already running; a further refresh waits on that
     * load instead of starting another.
     */
    private var profileInFlight = false
    private var commercialInFlight = false
    private var creditsInFlight = false

    /**
     * Raised by each authoritative profile change. For example, a load starts at revision 0, a
     * PlatformProfileChanged raises it to 1, and the result tagged 0 is then discarded.
     */
    private var profileRevision = 0L
    /**
     * Once set, by an authoritative change or an accepted profile load, non-authoritative syncs no
     * longer change the state.
     */
    private var hasAuthoritativeProfile = false
    /**
     * One RefreshRequest can sit in several of these lists, one entry for each domain it waits on.
     */
    private val profileWaiters = mutableListOf<RefreshRequest>()
    private val commercialWaiters = mutableListOf<RefreshRequest>()
    private val creditsWaiters = mutableListOf<RefreshRequest>()

    /**
     * The only consumer of events; it keeps going until the channel is closed or repositoryJob is
     * cancelled.
     */
    init {
        repositoryScope.launch {
            for (event in events) {
                reduce(event)
            }
        }
    }

    override fun syncPlatformSnapshot(snapshot: PlatformAccountSnapshot) {
        if (!repositoryJob.isActive) return
        events.trySend(Event.PlatformSnapshotSynced(snapshot))
    }

    override fun replacePlatformProfile(snapshot: PlatformAccountSnapshot) {
        if (!repositoryJob.isActive) return
        events.trySend(Event.PlatformProfileChanged(snapshot))
    }

    /**
     * The deferred is a child of repositoryJob, so close() cancels it and await then throws
     * CancellationException instead of hanging.
     */
    override suspend fun refreshRootData() {
        if (!repositoryJob.isActive) return
        val completion = CompletableDeferred<Unit>(parent = repositoryJob)
        events.send(Event.RefreshRootData(completion))
        completion.await()
    }

    private fun reduce(event: Event) {
        when (event) {
            is Event.PlatformSnapshotSynced -> reducePlatformSnapshot(
                snapshot = event.snapshot,
                authoritative = false,
            )
            is Event.PlatformProfileChanged -> reducePlatformSnapshot(
                snapshot = event.snapshot,
                authoritative = true,
            )
            is Event.RefreshRootData -> reduceRefresh(event.completion)
            is Event.CommercialIdentityLoaded -> reduceCommercialResult(event)
            is Event.ProfileLoaded -> reduceProfileResult(event)
            is Event.CreditsLoaded -> reduceCreditsResult(event)
        }
    }

    /**
     * Snapshots for another scopeKey are ignored. Otherwise the profile fields come from the
     * snapshot, while commercialIdentity and credits keep their current values.
     */
    private fun reducePlatformSnapshot(
        snapshot: PlatformAccountSnapshot,
        authoritative: Boolean,
    ) {
        val currentState = mutableState.value
        if (snapshot.scopeKey != currentState.scopeKey) return
        if (authoritative) {
            profileRevision += 1
            hasAuthoritativeProfile = true
        }
        val next = AccountState.from(snapshot)
        // A non-authoritative sync must not overwrite a profile already set authoritatively.
        mutableState.value = when {
            authoritative || !hasAuthoritativeProfile -> next.copy(
                commercialIdentity = currentState.commercialIdentity,
                credits = currentState.credits,
            )
            else -> currentState
        }
    }

    /**
     * The profile is always refreshed; commercial identity and credits are refreshed only when not
     * Unavailable. For example, with credits Unavailable, pendingDomains ends at 2 and the caller
     * resumes after the profile and commercial results have both been reduced.
     */
    private fun reduceRefresh(completion: CompletableDeferred<Unit>) {
        val request = RefreshRequest(completion = completion)
        request.pendingDomains += 1
        profileWaiters += request
        startProfileEffectIfNeeded()
        val currentState = mutableState.value
        if (currentState.commercialIdentity !is DomainState.Unavailable) {
            request.pendingDomains += 1
            commercialWaiters += request
            startCommercialEffectIfNeeded()
        }
        if (currentState.credits !is DomainState.Unavailable) {
            request.pendingDomains += 1
            creditsWaiters += request
            startCreditsEffectIfNeeded()
        }
        request.completeIfFinished()
    }

    /**
     * The profile has no Loading state; only the revision at start time is recorded, so the result
     * can be checked later.
     */
    private fun startProfileEffectIfNeeded() {
        if (profileInFlight) return
        profileInFlight = true
        val requestRevision = profileRevision
        // The load runs outside the event loop, and its result goes back through events so that
        // the state is changed only inside reduce.
        repositoryScope.launch {
            val result = loadResult { rootDataLoader.loadProfile() }
            events.send(
                Event.ProfileLoaded(
                    scopeId = scopeId,
                    requestRevision = requestRevision,
                    result = result,
                ),
            )
        }
    }

    private fun startCommercialEffectIfNeeded() {
        if (commercialInFlight) return
        commercialInFlight = true
        // The last known value is kept in Loading and passed along with the event, so a failed
        // load can keep showing it.
        val previous = mutableState.value.commercialIdentity.valueOrNull()
        mutableState.value = mutableState.value.copy(
            commercialIdentity = DomainState.Loading(previous),
        )
        repositoryScope.launch {
            val result = loadResult { rootDataLoader.loadCommercialIdentity() }
            events.send(
                Event.CommercialIdentityLoaded(
                    scopeId = scopeId,
                    previous = previous,
                    result = result,
                ),
            )
        }
    }

    /**
     * Works like the commercial effect, applied to credits.
     */
    private fun startCreditsEffectIfNeeded() {
        if (creditsInFlight) return
        creditsInFlight = true
        val previous = mutableState.value.credits.valueOrNull()
        mutableState.value = mutableState.value.copy(
            credits = DomainState.Loading(previous),
        )
        repositoryScope.launch {
            val result = loadResult { rootDataLoader.loadCredits() }
            events.send(
                Event.CreditsLoaded(
                    scopeId = scopeId,
                    previous = previous,
                    result = result,
                ),
            )
        }
    }

    private fun reduceCommercialResult(event: Event.CommercialIdentityLoaded) {
        // Clearing the flag lets the next refresh start a new load. Any failure is reported as the
        // Network error kind, whatever was thrown.
        if (event.scopeId != scopeId) return
        commercialInFlight = false
        mutableState.value = mutableState.value.copy(
            commercialIdentity = event.result.fold(
                onSuccess = { DomainState.Data(it) },
                onFailure = {
                    DomainState.Error(
                        previous = event.previous,
                        kind = AccountDataErrorKind.Network,
                    )
                },
            ),
        )
        completeWaiters(commercialWaiters)
    }

    /**
     * A failed or stale result leaves the profile fields unchanged, but the flag is still cleared
     * and the waiters still count this domain as finished.
     */
    private fun reduceProfileResult(event: Event.ProfileLoaded) {
        if (event.scopeId != scopeId) return
        profileInFlight = false
        event.result.getOrNull()
            ?.takeIf { event.requestRevision == profileRevision }
            ?.let { profile ->
                mutableState.value = mutableState.value.copy(
                    displayName = profile.displayName,
                    avatarUrl = profile.avatarUrl,
                    emailDisplay = profile.emailDisplay,
                    phoneDisplay = profile.phoneDisplay,
                    tenantName = profile.tenantName,
                    productType = profile.productType,
                )
                hasAuthoritativeProfile = true
            }
        completeWaiters(profileWaiters)
    }

    private fun reduceCreditsResult(event: Event.CreditsLoaded) {
        if (event.scopeId != scopeId) return
        creditsInFlight = false
        mutableState.value = mutableState.value.copy(
            credits = event.result.fold(
                onSuccess = { DomainState.Data(it) },
                onFailure = {
                    DomainState.Error(
                        previous = event.previous,
                        kind = AccountDataErrorKind.Network,
                    )
                },
            ),
        )
        completeWaiters(creditsWaiters)
    }

    /**
     * The list is copied and then cleared, so a load started later collects its own waiters.
     */
    private fun completeWaiters(waiters: MutableList<RefreshRequest>) {
        val requests = waiters.toList()
        waiters.clear()
        requests.forEach { it.domainFinished() }
    }

    // Turns thrown errors into a failed Result while letting cancellation propagate.
    private suspend fun <T> loadResult(
        loader: suspend () -> Result<T>,
    ): Result<T> = try {
        // The loader can fail in two ways: by returning a failed Result, or by throwing.
        loader()
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (throwable: Throwable) {
        Result.failure(throwable)
    }

    /**
     * Closing the channel makes later trySend calls fail. Cancelling the job stops the event loop
     * and any running loaders, and cancels pending refresh completions.
     */
    override fun close() {
        events.close()
        repositoryJob.cancel()
    }

    /**
     * Each result event carries the scopeId and the value captured at load start, so the reducer
     * needs no other per-load state.
     */
    private sealed interface Event {
        data class PlatformSnapshotSynced(val snapshot: PlatformAccountSnapshot) : Event
        data class PlatformProfileChanged(val snapshot: PlatformAccountSnapshot) : Event
        data class RefreshRootData(val completion: CompletableDeferred<Unit>) : Event
        data class ProfileLoaded(
            val scopeId: Long,
            val requestRevision: Long,
            val result: Result<AccountProfileSnapshot>,
        ) : Event
        data class CommercialIdentityLoaded(
            val scopeId: Long,
            val previous: CommercialIdentity?,
            val result: Result<CommercialIdentity>,
        ) : Event
        data class CreditsLoaded(
            val scopeId: Long,
            val previous: CreditsBalance?,
            val result: Result<CreditsBalance>,
        ) : Event
    }

    /**
     * Counts the domains this refresh still waits on; the caller is resumed when the count reaches
     * zero.
     */
    private class RefreshRequest(
        val completion: CompletableDeferred<Unit>,
        var pendingDomains: Int = 0,
    ) {
        fun domainFinished() {
            pendingDomains -= 1
            completeIfFinished()
        }

        fun completeIfFinished() {
            if (pendingDomains == 0) {
                completion.complete(Unit)
            }
        }
    }

    /**
     * Loading and Error carry the earlier value, so it survives across reloads: Data(x) becomes
     * Loading(x), then Error(previous = x), and the next load starts from Loading(x) again.
     */
    private fun <T> DomainState<T>.valueOrNull(): T? = when (this) {
        is DomainState.Data -> value
        is DomainState.Loading -> previous
        is DomainState.Error -> previous
        DomainState.NotLoaded, DomainState.Unavailable -> null
    }
}
