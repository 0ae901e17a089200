/*
 * Keeps an in-memory index of the files the cache file system lists, built lazily by the first
 * lookup, commit or stats call. Every public operation runs under one mutex, so the maps and
 * counters are only touched while it is held. lookup and commit each add one lease to a
 * per-reference count. Closing a lease lowers that count, deletes an oversized entry once it
 * reaches zero, and runs eviction again. statsSample copies the running counters together with the
 * current usage.
 */
package com.bytedance.trae.kmp.artifacts.artifact

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 100 * 1024 * 1024 = 104,857,600 bytes, which still fits in Int before it widens to Long.
 */
const val ARTIFACT_CACHE_MAX_BYTES: Long = 100 * 1024 * 1024
/**
 * loadLocked skips any listed file whose reference ends with this suffix, so it is never indexed
 * as an entry.
 */
const val ARTIFACT_CACHE_METADATA_SUFFIX = ".metadata"

/**
 * The artifact files kept on disk, at most [maxBytes] together. Entries are evicted least recently
 * used first, but never while a lease holds them; an entry larger than the whole cache is served
 * once and deleted when its last lease closes. Validators are kept per entry: an entry asked for
 * with another validator is a miss.
 */
class ArtifactDiskCache(
    private val fileSystem: ArtifactCacheFileSystem,
    private val maxBytes: Long = ARTIFACT_CACHE_MAX_BYTES,
    private val nowMillis: () -> Long = { System.currentTimeMillis() },
) {
    // A Hit's lease keeps the entry safe from eviction until it is closed or released.
    sealed interface Lookup {
        data class Hit(val lease: Lease, val entryBytes: Long) : Lookup
        data class Miss(val reason: ArtifactCacheMissReason) : Lookup
    }

    // The closed flag, checked under the mutex, makes close idempotent, so a second call cannot
    // lower a count that belongs to another lease.
    inner class Lease internal constructor(val reference: String) : ArtifactResourceLease {
        private var closed = false

        suspend fun close() {
            mutex.withLock {
                if (closed) return
                closed = true
                releaseLocked(reference)
            }
        }

        /**
         * Non-suspending release: it starts close in a new scope on Dispatchers.Default, so the
         * count drops after release has already returned.
         */
        override fun release() {
            CoroutineScope(Dispatchers.Default).launch { close() }
        }
    }

    private val mutex = Mutex()
    // Entries indexed from disk get lastAccessMillis 0, so eviction removes them before anything
    // touched since.
    private val entries = LinkedHashMap<String, ArtifactCacheEntry>()
    // Entries indexed from disk have no key here, so a lookup of their validator yields null.
    private val validators = HashMap<String, ArtifactCacheValidator?>()
    // A missing key means no open leases.
    private val leaseCounts = HashMap<String, Int>()
    private var loaded = false
    private var accessCount = 0L
    private var hitCount = 0L
    private var missCount = 0L
    private var evictedCount = 0L
    private var evictedBytes = 0L
    private var peakUsedBytes = 0L
    private var oversizedBypassCount = 0L
    private var oversizedBypassBytes = 0L

    // A request with a null validator hits whenever the entry exists; for example, a stored
    // validator with version 2 and a request with version 3 gives ValidatorMismatch.
    suspend fun lookup(reference: String, validator: ArtifactCacheValidator?): Lookup = mutex.withLock {
        loadLocked()
        accessCount++
        val entry = entries[reference]
        when {
            entry == null -> {
                missCount++
                Lookup.Miss(ArtifactCacheMissReason.NotFound)
            }
            // Files found on disk at start carry no validator, so a request with one fetches again.
            validator != null && validators[reference] != validator -> {
                missCount++
                Lookup.Miss(ArtifactCacheMissReason.ValidatorMismatch)
            }
            else -> {
                hitCount++
                entries.remove(reference)
                // Refreshing the access time moves this entry later in eviction order.
                entries[reference] = entry.copy(lastAccessMillis = nowMillis())
                Lookup.Hit(leaseLocked(reference), entry.size)
            }
        }
    }

    /** Records the file just written under [reference] and leases it. */
    suspend fun commit(reference: String, validator: ArtifactCacheValidator?): Pair<Lease, ArtifactCacheEntry> = mutex.withLock {
        loadLocked()
        // The size comes from the file listing and falls back to 0 if the reference is not listed.
        // For example, a 150 MiB file against a 100 MiB limit is marked temporaryOversized.
        val size = fileSystem.list().firstOrNull { it.reference == reference }?.size ?: 0L
        val entry = ArtifactCacheEntry(reference, size, nowMillis(), temporaryOversized = size > maxBytes)
        entries.remove(reference)
        entries[reference] = entry
        validators[reference] = validator
        if (entry.temporaryOversized) {
            oversizedBypassCount++
            oversizedBypassBytes += size
        }
        // The lease is taken before eviction, so this call cannot evict the entry it has just
        // committed.
        val lease = leaseLocked(reference)
        evictLocked()
        // The peak counts only entries that are not oversized, because usedBytesLocked excludes
        // those.
        peakUsedBytes = maxOf(peakUsedBytes, usedBytesLocked())
        lease to entry
    }

    /** Forgets the entry and deletes its file; null names nothing. */
    suspend fun discard(reference: String?) {
        reference ?: return
        mutex.withLock {
            entries.remove(reference)
            validators.remove(reference)
            fileSystem.delete(reference)
        }
    }

    suspend fun statsSample(): ArtifactCacheStatsSample = mutex.withLock {
        loadLocked()
        val used = usedBytesLocked()
        // overLimitBytes is nonzero only when leased entries have kept usage above the limit.
        ArtifactCacheStatsSample(
            usedBytes = used,
            limitBytes = maxBytes,
            entryCount = entries.size,
            overLimitBytes = (used - maxBytes).coerceAtLeast(0L),
            accessCount = accessCount,
            hitCount = hitCount,
            missCount = missCount,
            evictedCount = evictedCount,
            evictedBytes = evictedBytes,
            peakUsedBytes = peakUsedBytes,
            oversizedBypassCount = oversizedBypassCount,
            oversizedBypassBytes = oversizedBypassBytes,
        )
    }

    private suspend fun loadLocked() {
        if (loaded) return
        loaded = true
        fileSystem.list()
            .filterNot { it.reference.endsWith(ARTIFACT_CACHE_METADATA_SUFFIX) }
            .forEach { file -> entries[file.reference] = ArtifactCacheEntry(file.reference, file.size, 0L) }
    }

    private fun leaseLocked(reference: String): Lease {
        leaseCounts[reference] = (leaseCounts[reference] ?: 0) + 1
        return Lease(reference)
    }

    private suspend fun releaseLocked(reference: String) {
        // A missing count is treated as a single lease, so remaining becomes 0 and the entry
        // counts as unleased.
        val remaining = (leaseCounts[reference] ?: 1) - 1
        if (remaining > 0) {
            leaseCounts[reference] = remaining
            return
        }
        leaseCounts.remove(reference)
        if (entries[reference]?.temporaryOversized == true) {
            entries.remove(reference)
            validators.remove(reference)
            fileSystem.delete(reference)
        }
        // Entries that were leased until now may have become evictable.
        evictLocked()
    }

    // Oversized entries never count toward usage, so they never trigger eviction of other entries.
    private fun usedBytesLocked(): Long = entries.values.filterNot { it.temporaryOversized }.sumOf { it.size }

    private suspend fun evictLocked() {
        // Candidates are taken oldest access first, and the loop stops once usage is within the
        // limit or none are left. For example, with a limit of 100 and A(60, oldest), B(50,
        // leased), C(30), usage is 140; A is evicted, leaving 80.
        val iterator = entries.values.sortedBy { it.lastAccessMillis }.iterator()
        while (usedBytesLocked() > maxBytes && iterator.hasNext()) {
            val entry = iterator.next()
            if (entry.temporaryOversized || (leaseCounts[entry.reference] ?: 0) > 0) continue
            entries.remove(entry.reference)
            validators.remove(entry.reference)
            fileSystem.delete(entry.reference)
            evictedCount++
            evictedBytes += entry.size
        }
    }
}
