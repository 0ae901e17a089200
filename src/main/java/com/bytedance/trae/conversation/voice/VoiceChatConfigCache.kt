/*
 * Holds at most one prefetched StartVoiceChatData so that starting a voice chat can reuse it
 * instead of waiting for a fetch. onAccountChanged raises a generation counter, and callers
 * capture a VoiceChatCacheOwner that pairs an account key with that generation; every later
 * operation checks that this owner is still current. refreshIfNeeded runs at most one background
 * fetch per owner and stores the result only if it is current, not rejected and valid under
 * VoiceChatTokenPolicy. acquireForStart removes the entry, waiting once for a running refresh if
 * none is ready. Session and rejection state live behind ownerLock, while entry and refresh live
 * behind mutex.
 */
package com.bytedance.trae.conversation.voice

import com.bytedance.trae.conversation.voice.network.StartVoiceChatData
import com.bytedance.trae.conversation.voice.network.VoiceChatTokenPolicy
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * fetchConfig is called only from performRefresh; onConfigAccepted runs after a fetched config is
 * stored, outside the mutex, and anything it throws is swallowed by runCatching.
 */
internal class VoiceChatConfigCache(
    private val scope: CoroutineScope,
    private val nowMillis: () -> Long = { System.currentTimeMillis() },
    private val fetchConfig: suspend (VoiceChatAccountKey) -> StartVoiceChatData,
    private val onConfigAccepted: (StartVoiceChatData) -> Unit = {},
) {
    companion object {
        /**
         * 15 * 60_000 = 900,000 ms, the default window passed to
         * VoiceChatTokenPolicy.willExpireWithin by refreshIfNeeded.
         */
        const val FOREGROUND_REFRESH_THRESHOLD_MILLIS: Long = 15 * 60_000L
    }

    private data class CacheEntry(
        val owner: VoiceChatCacheOwner,
        val data: StartVoiceChatData,
    )

    private data class Refresh(
        val owner: VoiceChatCacheOwner,
        val job: Job,
    )

    private data class ActiveSession(
        val accountKey: VoiceChatAccountKey?,
        val generation: Long,
    )

    private val ownerLock = Any()
    private val mutex = Mutex()
    private var entry: CacheEntry? = null
    private var refresh: Refresh? = null
    // Only one rejected config is remembered, and onAccountChanged clears it, so a new generation
    // never inherits an older rejection.
    private var rejected: CacheEntry? = null
    // The generation starts at 0 with no account, so the first onAccountChanged produces
    // generation 1.
    private var activeSession = ActiveSession(accountKey = null, generation = 0L)

    fun onAccountChanged(accountKey: VoiceChatAccountKey?) {
        // Each account change starts a new generation; state from older generations is dropped.
        val nextSession = synchronized(ownerLock) {
            rejected = null
            ActiveSession(
                accountKey = accountKey,
                generation = activeSession.generation + 1L,
            ).also { activeSession = it }
        }
        // Cleanup runs asynchronously, so the old entry and refresh can exist until mutex is
        // acquired; readers still ignore them because they compare owners or call isCurrent.
        scope.launch {
            mutex.withLock {
                if (entry?.owner?.generation != nextSession.generation) entry = null
                if (refresh?.owner?.generation != nextSession.generation) {
                    refresh?.job?.cancel()
                    refresh = null
                }
            }
        }
    }

    // Returns null when accountKey is not the active account, for example when account B is asked
    // for while A is active; otherwise it stamps the current generation.
    fun captureOwner(accountKey: VoiceChatAccountKey): VoiceChatCacheOwner? =
        synchronized(ownerLock) {
            val current = activeSession
            if (current.accountKey != accountKey) return@synchronized null
            VoiceChatCacheOwner(accountKey = accountKey, generation = current.generation)
        }

    suspend fun acquireForStart(accountKey: VoiceChatAccountKey): StartVoiceChatData? {
        val owner = captureOwner(accountKey) ?: return null
        return acquireForStart(owner)
    }

    suspend fun acquireForStart(owner: VoiceChatCacheOwner): StartVoiceChatData? {
        if (!isCurrent(owner)) return null
        // Entry and pending job are read in one lock hold, and takeUsableEntry removes the entry,
        // so each cached config is handed out at most once.
        val (cached, pendingRefresh) = mutex.withLock {
            takeUsableEntry(owner) to refreshFor(owner)?.job
        }
        if (cached != null) return cached
        // No usable entry yet: wait for a running refresh, then try once more.
        pendingRefresh?.join()
        // The account may change during join, so currency is checked again before the second
        // attempt.
        if (!isCurrent(owner)) return null
        return mutex.withLock { takeUsableEntry(owner) }
    }

    suspend fun refreshIfNeeded(
        accountKey: VoiceChatAccountKey,
        thresholdMillis: Long = FOREGROUND_REFRESH_THRESHOLD_MILLIS,
    ): Job? {
        val owner = captureOwner(accountKey) ?: return null
        return mutex.withLock {
            if (!isCurrent(owner)) return@withLock null
            // Stale, rejected and invalid state is purged first, so the decision below only sees
            // an entry that belongs to this owner.
            discardMismatchedState(owner)
            discardRejectedEntry(owner)
            discardUnsafeEntry(owner)
            val cached = entry?.takeIf { it.owner == owner }?.data
            // A refresh starts when nothing is cached or when the policy reports that the cached
            // config expires within thresholdMillis; otherwise the result is null and no job runs.
            if (cached == null ||
                VoiceChatTokenPolicy.willExpireWithin(
                    data = cached,
                    thresholdMillis = thresholdMillis,
                    nowMillis = nowMillis(),
                )
            ) {
                // Concurrent callers for the same owner share one active refresh and get the same
                // Job back.
                refreshFor(owner)?.let { return@withLock it.job }
                // Whatever still sits in refresh, such as a finished job, is cancelled before it
                // is replaced.
                refresh?.job?.cancel()
                // Started lazily so the refresh is registered before it can finish and clear itself.
                scope.launch(start = CoroutineStart.LAZY) {
                    performRefresh(owner)
                }.also { job ->
                    refresh = Refresh(owner, job)
                    job.start()
                }
            } else {
                null
            }
        }
    }

    suspend fun cacheForNextStart(
        accountKey: VoiceChatAccountKey,
        data: StartVoiceChatData,
    ): Boolean {
        val owner = captureOwner(accountKey) ?: return false
        return cacheForNextStart(owner, data)
    }

    suspend fun cacheForNextStart(
        owner: VoiceChatCacheOwner,
        data: StartVoiceChatData,
    ): Boolean {
        // Checks run before locking and are repeated inside it, because the owner can become stale
        // or rejected while waiting for mutex.
        if (!isCurrent(owner) ||
            isRejected(owner, data) ||
            VoiceChatTokenPolicy.invalidReason(data, nowMillis()) != null
        ) return false
        return mutex.withLock {
            if (!isCurrent(owner) || isRejected(owner, data)) {
                return@withLock false
            }
            entry = CacheEntry(owner, data)
            true
        }
    }

    // Only rejected is recorded here; entry is untouched, but equal data for this owner is then
    // refused by cacheForNextStart, performRefresh and takeUsableEntry.
    fun reject(
        owner: VoiceChatCacheOwner,
        rejectedData: StartVoiceChatData,
    ): Boolean =
        synchronized(ownerLock) {
            val current = activeSession
            if (current.accountKey != owner.accountKey ||
                current.generation != owner.generation
            ) {
                return@synchronized false
            }
            rejected = CacheEntry(owner, rejectedData)
            true
        }

    suspend fun invalidate(
        owner: VoiceChatCacheOwner,
        rejectedData: StartVoiceChatData,
    ): Boolean {
        // The rejection stays recorded even when the false result comes from entry holding
        // different data.
        if (!reject(owner, rejectedData)) return false
        return mutex.withLock {
            if (!isCurrent(owner)) return@withLock false
            val current = entry
            if (current?.owner != owner || current.data != rejectedData) {
                return@withLock false
            }
            entry = null
            true
        }
    }

    private suspend fun performRefresh(owner: VoiceChatCacheOwner) {
        try {
            // Fetch failures become null so the refresh ends quietly, while cancellation is
            // rethrown so cancel() from onAccountChanged or discardMismatchedState stops it.
            val fetched = try {
                fetchConfig(owner.accountKey)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                null
            }
            val accepted = mutex.withLock {
                if (isCurrent(owner) &&
                    fetched != null &&
                    !isRejected(owner, fetched) &&
                    VoiceChatTokenPolicy.invalidReason(fetched, nowMillis()) == null
                ) {
                    entry = CacheEntry(owner, fetched)
                    fetched
                } else {
                    // A rejected fetch also drops the existing entry for this owner if the policy
                    // now considers it invalid.
                    discardUnsafeEntry(owner)
                    null
                }
            }
            accepted?.let { runCatching { onConfigAccepted(it) } }
        } finally {
            // Only this owner's refresh slot is cleared, so a slot that now belongs to another
            // owner survives.
            mutex.withLock {
                if (refresh?.owner == owner) refresh = null
            }
        }
    }

    // The order is other owners, then rejection, then validity; a surviving entry is removed as it
    // is returned.
    private fun takeUsableEntry(owner: VoiceChatCacheOwner): StartVoiceChatData? {
        discardMismatchedState(owner)
        discardRejectedEntry(owner)
        discardUnsafeEntry(owner)
        val cached = entry?.takeIf { it.owner == owner }?.data ?: return null
        entry = null
        return cached
    }

    // Finished jobs are ignored, so a completed refresh never blocks a new one.
    private fun refreshFor(owner: VoiceChatCacheOwner): Refresh? =
        refresh?.takeIf { it.owner == owner && it.job.isActive }

    private fun isCurrent(owner: VoiceChatCacheOwner): Boolean =
        synchronized(ownerLock) {
            activeSession.accountKey == owner.accountKey &&
                activeSession.generation == owner.generation
        }

    private fun isRejected(
        owner: VoiceChatCacheOwner,
        data: StartVoiceChatData,
    ): Boolean =
        synchronized(ownerLock) {
            // Data is compared with equals, so an equal but separately fetched config also counts
            // as rejected.
            rejected?.let { it.owner == owner && it.data == data } == true
        }

    private fun discardRejectedEntry(owner: VoiceChatCacheOwner) {
        val cached = entry?.takeIf { it.owner == owner } ?: return
        if (isRejected(owner, cached.data)) entry = null
    }

    private fun discardMismatchedState(owner: VoiceChatCacheOwner) {
        // An entry or refresh of any other owner is dropped, and its job is cancelled.
        entry?.takeIf { it.owner != owner }?.let { entry = null }
        refresh?.takeIf { it.owner != owner }?.let {
            it.job.cancel()
            refresh = null
        }
    }

    private fun discardUnsafeEntry(owner: VoiceChatCacheOwner) {
        val cached = entry?.takeIf { it.owner == owner } ?: return
        if (VoiceChatTokenPolicy.invalidReason(cached.data, nowMillis()) != null) entry = null
    }
}
