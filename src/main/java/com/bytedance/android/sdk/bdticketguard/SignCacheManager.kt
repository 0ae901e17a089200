/*
 * Caches the signatures produced for a request path so that a later request with the same ticket,
 * inside a time window, can reuse them instead of signing again. tryHit reads the in-memory map
 * first and, for paths whitelisted as persistent, falls back to SharedPreferences. updateCache
 * merges new signatures into the memory entry and writes persistable ones through to
 * SharedPreferences. onVerifyResult strips failed sign types from the entry, adds them to a
 * per-path blacklist mask that both tryHit and updateCache consult, and then may run a throttled
 * cleanup. All state lives in concurrent maps and an atomic timestamp on this singleton, and
 * settings are read from TicketGuardSettings on each call rather than kept here.
 */
package com.bytedance.android.sdk.bdticketguard

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import com.bytedance.android.sdk.bdticketguard.setting.TicketGuardSettings
import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs

/**
 * Short-term sign cache manager.
 *
 * Goals:
 * - Token-granularity cache: [ticket + timestamp + teeSign + reeSign + hmacSign].
 * - Multi-level: memory strong references + optional SharedPreferences persistence (whitelist paths only).
 * - Limited blacklist: failures only write a "type-level blacklist" into memory; do not write to SP; cleared on process kill.
 */
internal object SignCacheManager {

    private const val TAG = "SignCacheManager"

    private const val SP_NAME = "sp_TicketGuardShortTermSignCache"
    /**
     * Every persisted record is stored under this prefix plus the raw path, and orphan cleanup
     * uses the prefix to pick out its own keys from the file.
     */
    private const val SP_ENTRY_KEY_PREFIX = "short_term_sign_cache_v1_"
    /**
     * When non-null, this takes precedence over realSp for every read and write, because the sp
     * getter checks it first.
     */
    @Volatile
    internal var sharedPreferencesForTest: SharedPreferences? = null

    /**
     * The lazy result, including null, is computed once, so if no application context exists at
     * first access, every SharedPreferences step is skipped from then on unless the test override
     * is set.
     */
    private val realSp: SharedPreferences? by lazy {
        TicketGuardInnerFrameWork.getApplicationContext()?.applicationContext?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
    }

    private val sp: SharedPreferences? get() = sharedPreferencesForTest ?: realSp

    /**
     * Holds at most one entry per path, namely the latest ticket and timestamp seen for it; a
     * different ticket or timestamp replaces the whole entry.
     */
    private val cacheByPath = ConcurrentHashMap<String, Entry>()

    // Session-level blacklist, cleared when process dies.
    private val blacklistedCacheTypesByPath = ConcurrentHashMap<String, Int>()

    // Periodic cleanup interval: negative disables, 0 runs on every invocation, >0 fixed interval in ms.
    internal val periodicCleanupIntervalMs: Long
        get() = TicketGuardSettings.signCachePeriodicCleanupIntervalMs()

    // Allow tests to control the "elapsed realtime" provider. This affects only throttling decisions.
    internal var elapsedRealtimeProvider: () -> Long = { SystemClock.elapsedRealtime() }

    // Last cleanup time (SystemClock.elapsedRealtime ms). 0 means "not initialized yet".
    private val lastCleanupElapsedMs = AtomicLong(0)

    /**
     * Checks run in order: nothing requested, path not cacheable, TTL disabled, memory then
     * SharedPreferences lookup, ticket mismatch, then expiry. A Hit carries only the types that
     * were requested, are not blacklisted, and are stored non-empty; the others are null, so the
     * caller must still produce those itself.
     */
    fun tryHit(
        path: String,
        cacheConfigType: CacheConfigType,
        ticket: String,
        needTee: Boolean,
        needRee: Boolean,
        needHmac: Boolean,
        nowTimestampSec: Long
    ): CacheHitResult {
        // Returns before any settings are read when the caller needs no signature at all.
        if (!needTee && !needRee && !needHmac) {
            return CacheHitResult.Miss(
                cacheConfigType = cacheConfigType,
                reason = "no sign needed"
            )
        }
        if (cacheConfigType == CacheConfigType.NONE) {
            return CacheHitResult.Miss(
                cacheConfigType = cacheConfigType,
                reason = "cache config is none"
            )
        }

        // persistAllowed is true only if at least one requested type is in the persist mask; for
        // example, needTee alone with a mask of REE|HMAC skips the SharedPreferences lookup even
        // on a persistent path.
        val persistTypes = CacheSignType(TicketGuardSettings.enableSignCachePersistTypes())
        val teeSignCacheEnabledForPersist = needTee && persistTypes.has(CacheSignType.TEE)
        val reeSignCacheEnabledForPersist = needRee && persistTypes.has(CacheSignType.REE)
        val hmacSignCacheEnabledForPersist = needHmac && persistTypes.has(CacheSignType.HMAC)
        val persistAllowed = teeSignCacheEnabledForPersist || reeSignCacheEnabledForPersist || hmacSignCacheEnabledForPersist
        // PERSISTENT and MEM_ONLY have separate TTL settings, and a non-positive value turns
        // caching off for that mode.
        val ttlSec = getCacheTtlSec(cacheConfigType)
        if (ttlSec <= 0) {
            return CacheHitResult.Miss(
                cacheConfigType = cacheConfigType,
                reason = "ttl sec is invalid"
            )
        }

        // SharedPreferences is consulted only on a memory miss, so a memory entry that fails the
        // checks below is never swapped for the stored copy in the same call.
        var hit: Entry? = cacheByPath[path]
        var spHitResult = "Cache config type is not persistent"
        var isSpHit = false
        if (
            hit == null &&
            cacheConfigType == CacheConfigType.PERSISTENT &&
            persistAllowed
        ) {
            // The loader has already checked ticket and TTL and has put the entry into
            // cacheByPath; isSpHit records only where this call found it.
            loadFromSpAndFillMemoryIfNeeded(path, ticket, nowTimestampSec, ttlSec).let {
                hit = it.first
                spHitResult = it.second
                isSpHit = hit != null
            }
        }
        if (hit == null) {
            return CacheHitResult.Miss(
                cacheConfigType = cacheConfigType,
                reason = "no matching cache entry, spHitResult: $spHitResult"
            )
        }

        // remove(path, hit) succeeds only if the map still holds an equal entry, so a newer entry
        // written concurrently by updateCache survives. The stored record is deleted only when
        // this call removed the entry and that entry was marked persisted.
        if (hit!!.ticket != ticket) {
            val removed = cacheByPath.remove(path, hit!!)
            if (cacheConfigType != CacheConfigType.PERSISTENT || !removed || !hit!!.persisted) return CacheHitResult.Miss(
                cacheConfigType = cacheConfigType,
                reason = "ticket mismatch"
            )
            removeSpEntry(path)
            return CacheHitResult.Miss(
                cacheConfigType = cacheConfigType,
                reason = "ticket mismatch"
            )
        }
        // abs makes a timestamp too far in the future count as expired as well. With ttl 300 and
        // now 1000, a cached 650 gives 350 and misses, while a cached 1200 gives 200 and hits.
        if (abs(nowTimestampSec - hit!!.timestampSec) > ttlSec) {
            val removed = cacheByPath.remove(path, hit!!)
            if (cacheConfigType != CacheConfigType.PERSISTENT || !removed || !hit!!.persisted) return CacheHitResult.Miss(
                cacheConfigType = cacheConfigType,
                reason = "ttl expired"
            )
            removeSpEntry(path)
            return CacheHitResult.Miss(
                cacheConfigType = cacheConfigType,
                reason = "ttl expired"
            )
        }

        // Types are decided one by one; for example, needTee and needRee with REE blacklisted for
        // this path yields a Hit carrying only the TEE sign.
        var usedCacheTypes = CacheSignType.NONE
        val usedTeeSignCache = needTee && !isCacheTypeBlacklisted(path, CacheSignType.TEE) && !hit!!.teeSignBase64.isNullOrEmpty()
        val usedReeSignCache = needRee && !isCacheTypeBlacklisted(path, CacheSignType.REE) && !hit!!.reeSignBase64.isNullOrEmpty()
        val usedHmacSignCache = needHmac && !isCacheTypeBlacklisted(path, CacheSignType.HMAC) && !hit!!.hmacSignBase64.isNullOrEmpty()
        if (usedTeeSignCache) usedCacheTypes += CacheSignType.TEE
        if (usedReeSignCache) usedCacheTypes += CacheSignType.REE
        if (usedHmacSignCache) usedCacheTypes += CacheSignType.HMAC
        if (usedCacheTypes == CacheSignType.NONE) return CacheHitResult.Miss(
            cacheConfigType = cacheConfigType,
            reason = "no sign cache hit"
        )

        // SP means the entry was loaded during this call; it now lives in memory, so the next call
        // for the same path reports MEMORY.
        val cacheHitType = if (isSpHit) CacheHitType.SP else CacheHitType.MEMORY
        return CacheHitResult.Hit(
            timestampSec = hit!!.timestampSec,
            teeSignBase64 = if (usedTeeSignCache) hit!!.teeSignBase64 else null,
            reeSignBase64 = if (usedReeSignCache) hit!!.reeSignBase64 else null,
            hmacSignBase64 = if (usedHmacSignCache) hit!!.hmacSignBase64 else null,
            cacheHitType = cacheHitType,
            cacheSignTypes = usedCacheTypes,
            cacheConfigType = cacheConfigType
        )
    }

    /**
     * Records the signatures produced for this ticket and timestamp. The enable flags and the
     * blacklist gate each type, and the call changes nothing if no enabled type has a non-empty
     * sign.
     */
    fun updateCache(
        path: String,
        cacheConfigType: CacheConfigType,
        ticket: String,
        timestampSec: Long,
        teeSignBase64: String?,
        reeSignBase64: String?,
        hmacSignBase64: String?,
        enableTeeCache: Boolean = true,
        enableReeCache: Boolean = true,
        enableHmacCache: Boolean = true
    ) {
        // NONE, or a non-positive TTL for the mode, means the path is not cached, so there is
        // nothing to store.
        if (cacheConfigType == CacheConfigType.NONE) return

        val ttlSec = getCacheTtlSec(cacheConfigType)
        if (ttlSec <= 0) return

        val teeSignEnabled = enableTeeCache && !isCacheTypeBlacklisted(path, CacheSignType.TEE)
        val reeSignEnabled = enableReeCache && !isCacheTypeBlacklisted(path, CacheSignType.REE)
        val hmacSignEnabled = enableHmacCache && !isCacheTypeBlacklisted(path, CacheSignType.HMAC)
        val hasAnySign =
            (teeSignEnabled && !teeSignBase64.isNullOrEmpty()) ||
                (reeSignEnabled && !reeSignBase64.isNullOrEmpty()) ||
                (hmacSignEnabled && !hmacSignBase64.isNullOrEmpty())
        if (!hasAnySign) return

        // whether we should update SP
        val tempPersistTypes = CacheSignType(TicketGuardSettings.enableSignCachePersistTypes())
        // Persisting is needed only for a PERSISTENT path where at least one enabled, non-empty
        // sign is also in the persist mask.
        var shouldPersist = false
        if (cacheConfigType == CacheConfigType.PERSISTENT) {
            val teeNeedPersist = teeSignEnabled && !teeSignBase64.isNullOrEmpty() && tempPersistTypes.has(CacheSignType.TEE)
            val reeNeedPersist = reeSignEnabled && !reeSignBase64.isNullOrEmpty() && tempPersistTypes.has(CacheSignType.REE)
            val hmacNeedPersist = hmacSignEnabled && !hmacSignBase64.isNullOrEmpty() && tempPersistTypes.has(CacheSignType.HMAC)
            shouldPersist = teeNeedPersist || reeNeedPersist || hmacNeedPersist
        }

        // Update memory, one signal variable to be used in lambda.
        var isUpdated = false
        // compute runs atomically per key. With the same ticket and timestamp, the entries merge:
        // a non-empty incoming sign replaces the old one, an empty one keeps it, and a disabled
        // type is cleared. For example, old tee=A, ree=B with incoming tee=null, ree=C gives
        // tee=A, ree=C. Otherwise a fresh entry replaces the old one.
        val newEntry = cacheByPath.compute(path) { _, old ->
            if (old != null && old.ticket == ticket && old.timestampSec == timestampSec) {
                // Same token with identical incoming signs: keep the existing entry.
                if (
                    old.teeSignBase64 == teeSignBase64 &&
                        old.reeSignBase64 == reeSignBase64 &&
                        old.hmacSignBase64 == hmacSignBase64
                ) {
                    // Returning the unchanged entry leaves isUpdated false, which skips the
                    // SharedPreferences write below.
                    return@compute old
                }
                isUpdated = true
                val mergedTeeSign = if (teeSignEnabled) {
                    if (!teeSignBase64.isNullOrEmpty()) teeSignBase64 else old.teeSignBase64
                } else {
                    // A type that is disabled or blacklisted for this call drops whatever sign of
                    // that type was stored before.
                    null
                }
                val mergedReeSign = if (reeSignEnabled) {
                    if (!reeSignBase64.isNullOrEmpty()) reeSignBase64 else old.reeSignBase64
                } else {
                    null
                }
                val mergedHmacSign = if (hmacSignEnabled) {
                    if (!hmacSignBase64.isNullOrEmpty()) hmacSignBase64 else old.hmacSignBase64
                } else {
                    null
                }
                // The persisted flag reflects only this call's shouldPersist, not whether an
                // earlier write stored the entry.
                return@compute old.copy(
                    teeSignBase64 = mergedTeeSign,
                    reeSignBase64 = mergedReeSign,
                    hmacSignBase64 = mergedHmacSign,
                    persisted = (shouldPersist && cacheConfigType == CacheConfigType.PERSISTENT)
                )
            }
            // The path was empty, or it held another ticket or timestamp, whose signs are
            // discarded rather than merged.
            isUpdated = true
            Entry(
                ticket = ticket,
                timestampSec = timestampSec,
                teeSignBase64 = if (teeSignEnabled && !teeSignBase64.isNullOrEmpty()) teeSignBase64 else null,
                reeSignBase64 = if (reeSignEnabled && !reeSignBase64.isNullOrEmpty()) reeSignBase64 else null,
                hmacSignBase64 = if (hmacSignEnabled && !hmacSignBase64.isNullOrEmpty()) hmacSignBase64 else null,
                persisted = (shouldPersist && cacheConfigType == CacheConfigType.PERSISTENT)
            )
        }

        // Persist only when some sign type may be persisted and the memory entry changed.
        if (cacheConfigType == CacheConfigType.PERSISTENT && shouldPersist && isUpdated) {
            // The whole merged entry is written, and persistToSpIfNeeded blanks any type outside
            // the persist mask.
            persistToSpIfNeeded(path, newEntry)
        }
    }

    // for unit test only
    internal fun clearForTest() {
        cacheByPath.clear()
        blacklistedCacheTypesByPath.clear()
        lastCleanupElapsedMs.set(0)
    }

    internal fun cacheSizeForTest(): Int = cacheByPath.size

    /**
     * Called with the server's verdict on a request's signatures. Failed types are cut from the
     * memory entry, which is dropped if nothing remains, then mirrored to SharedPreferences and
     * added to the path's blacklist. The finally block runs the cleanup throttle on every return
     * inside the try.
     */
    fun onVerifyResult(
        path: String,
        signTimestamp: Long,
        teeResult: String,
        reeResult: String
    ) {
        // This return comes before the try, so when the cache is disabled the periodic cleanup is
        // skipped as well.
        if (!isSignCacheEnabled()) {
            return
        }
        try {
            // Local switch for "evict on verify fail".
            if (!TicketGuardSettings.enableSignCacheEvictOnFail()) {
                // Returning here still runs the finally block, so cleanup stays throttled even
                // while eviction is off.
                return
            }

            var failedTypes = CacheSignType.NONE
            // The result strings are matched exactly against the configured error-code lists.
            val teeFailed = TicketGuardSettings.signCacheVerifyFailBlacklistErrorCodesTee().contains(teeResult)
            val reeFailed = TicketGuardSettings.signCacheVerifyFailBlacklistErrorCodesReeHmac().contains(reeResult)
            if (teeFailed) failedTypes += CacheSignType.TEE
            // A failed REE result blacklists HMAC too, because a single result string covers both.
            if (reeFailed) {
                failedTypes += CacheSignType.REE
                failedTypes += CacheSignType.HMAC
            }

            // Only remove entries from paths currently configured as short-term cache paths.
            val cacheConfigType = getPathCacheMode(path)
            // A path outside both whitelists, or a result that matches no failure code, leaves
            // both the entry and the blacklist untouched.
            if (cacheConfigType == CacheConfigType.NONE || failedTypes == CacheSignType.NONE) {
                return
            }

            // Atomically update memory cache
            val nextEntry = cacheByPath.computeIfPresent(path) { _, old ->
                val updated =
                    old.copy(
                        teeSignBase64 = if (failedTypes.has(CacheSignType.TEE)) null else old.teeSignBase64,
                        reeSignBase64 = if (failedTypes.has(CacheSignType.REE)) null else old.reeSignBase64,
                        hmacSignBase64 = if (failedTypes.has(CacheSignType.HMAC)) null else old.hmacSignBase64
                    )

                // Returning null from computeIfPresent deletes the mapping, so an entry with no
                // sign left is removed outright.
                if (updated.teeSignBase64.isNullOrEmpty() && updated.reeSignBase64.isNullOrEmpty() && updated.hmacSignBase64.isNullOrEmpty()) {
                    return@computeIfPresent null
                } else {
                    return@computeIfPresent updated
                }
            }
            // Update SP out of compute function.
            if (cacheConfigType == CacheConfigType.PERSISTENT) {
                // A null nextEntry, meaning no memory entry or one emptied above, deletes the
                // stored record; otherwise the record is rewritten without the failed types.
                persistToSpIfNeeded(path, nextEntry)
            }
            TGLog.i(
                TAG,
                "onVerifyResult, path: $path, teeResult: $teeResult, reeResult: $reeResult, typesToBlacklist: $failedTypes, mode: $cacheConfigType"
            )
            // Limited blacklist merges with existing types.
            blacklistedCacheTypesByPath.compute(path) { _, old ->
                if (old == null) {
                    // The first failure stores its mask, and later ones are OR-ed in, so
                    // blacklisted types only accumulate until process death or clearForTest.
                    failedTypes.value
                } else {
                    (CacheSignType(old) + failedTypes).value
                }
            }
        } finally {
            // signTimestamp serves as the current time in seconds for the TTL checks in the
            // cleanup.
            maybePeriodicCleanup(elapsedRealtimeProvider(), signTimestamp)
        }
    }

    /**
     * Any non-zero type mask counts as enabled.
     */
    private fun isSignCacheEnabled(): Boolean {
        return TicketGuardSettings.enabledSignCacheTypes() != 0
    }

    private fun isCacheTypeBlacklisted(path: String, type: CacheSignType): Boolean {
        // When evict is disabled, blacklist should not affect behavior.
        if (!TicketGuardSettings.enableSignCacheEvictOnFail()) {
            // Turning evict-on-fail off makes blacklisted types usable again at once without
            // clearing the map, and turning it back on restores the old masks.
            return false
        }
        val mask = blacklistedCacheTypesByPath[path] ?: return false
        return CacheSignType(mask).has(type)
    }

    /**
     * The persistent whitelist is checked first, so a path listed in both whitelists is
     * PERSISTENT.
     */
    fun getPathCacheMode(path: String): CacheConfigType {
        val isPersistent = isPersistentWhitelistedPath(path)
        if (isPersistent) return CacheConfigType.PERSISTENT
        if (isMemoryOnlyWhitelistedPath(path)) return CacheConfigType.MEM_ONLY
        return CacheConfigType.NONE
    }

    private fun isMemoryOnlyWhitelistedPath(path: String): Boolean {
        if (TicketGuardSettings.signCacheMemoryOnlyPathExactWhitelist().contains(path)) {
            return true
        }
        val prefixes = TicketGuardSettings.signCacheMemoryOnlyPathPrefixWhitelist()
        if (prefixes.isEmpty()) return false
        for (p in prefixes) {
            // An empty prefix is skipped so that it cannot match every path.
            if (p.isNotEmpty() && path.startsWith(p)) return true
        }
        return false
    }

    private fun isPersistentWhitelistedPath(path: String): Boolean {
        if (TicketGuardSettings.signCachePersistentPathExactWhitelist().contains(path)) {
            return true
        }
        val prefixes = TicketGuardSettings.signCachePersistentPathPrefixWhitelist()
        if (prefixes.isEmpty()) return false
        for (p in prefixes) {
            // An empty prefix is skipped here too, for the same reason as in the memory-only
            // check.
            if (p.isNotEmpty() && path.startsWith(p)) return true
        }
        return false
    }

    /**
     * Returns the loaded entry with an empty reason, or null with a reason. Any record that is
     * malformed, expired or issued for another ticket is deleted on read, so it is not parsed
     * again.
     */
    private fun loadFromSpAndFillMemoryIfNeeded(
        path: String,
        ticket: String,
        nowTimestampSec: Long,
        ttlSec: Long
    ): Pair<Entry?, String> {
        val spLocal = sp ?: return Pair(null, "sp is null")

        if (!(ttlSec > 0 && nowTimestampSec > 0)) {
            TGLog.e(
                TAG,
                "loadFromSpAndFillMemoryIfNeeded [FAIL], ttlSec or nowTimestampSec is invalid, path: $path, ttlSec: $ttlSec, nowTimestampSec: $nowTimestampSec"
            )
            return Pair(null, "ttlSec or nowTimestampSec is invalid")
        }

        val key = encodeSpKey(path)
        val raw = spLocal.getString(key, null) ?: return Pair(null, "cache key not found in sp")
        // The record must split into exactly five fields, in the order ticket, timestamp, tee, ree
        // and hmac, as written by persistToSpIfNeeded.
        val parts = raw.split('\n')
        if (parts.size != 5) {
            spLocal.edit().remove(key).apply()
            return Pair(null, "cache has incorrect size")
        }
        val cachedTicket = parts[0]
        // A timestamp that cannot be parsed becomes -1 and is then rejected by the non-positive
        // check.
        val cachedTimestampSec = parts[1].toLongOrNull() ?: -1L
        if (cachedTicket.isEmpty() || cachedTimestampSec <= 0) {
            spLocal.edit().remove(key).apply()
            return Pair(null, "cache has empty ticket or timestampSec")
        }

        if (abs(nowTimestampSec - cachedTimestampSec) > ttlSec) {
            spLocal.edit().remove(key).apply()
            return Pair(null, "cache ttl expired")
        }
        if (cachedTicket != ticket) {
            spLocal.edit().remove(key).apply()
            return Pair(null, "ticket has changed")
        }
        // An empty field becomes null, matching how the writer encodes a missing or non-persisted
        // sign.
        val tee = parts[2].ifEmpty { null }
        val ree = parts[3].ifEmpty { null }
        val hmac = parts[4].ifEmpty { null }
        val loaded =
            Entry(
                ticket = cachedTicket,
                timestampSec = cachedTimestampSec,
                teeSignBase64 = tee,
                reeSignBase64 = ree,
                hmacSignBase64 = hmac,
                persisted = true
            )
        // The loaded entry becomes the memory entry, so later calls for this path hit memory and
        // skip parsing.
        cacheByPath[path] = loaded
        return Pair(loaded, "")
    }

    /**
     * A null entry means the record should disappear. Types outside the current persist mask are
     * written as empty fields, whatever memory holds for them.
     */
    private fun persistToSpIfNeeded(path: String, entry: Entry?) {
        val spLocal = sp ?: return
        if (entry == null) {
            removeSpEntry(path)
            return
        }

        val key = encodeSpKey(path)
        val sb = StringBuilder()
        val persistTypes = CacheSignType(TicketGuardSettings.enableSignCachePersistTypes())
        try {
            sb.append(entry.ticket)
            sb.append('\n').append(entry.timestampSec)
            sb.append('\n').append(if (persistTypes.has(CacheSignType.TEE)) entry.teeSignBase64 ?: "" else "")
            sb.append('\n').append(if (persistTypes.has(CacheSignType.REE)) entry.reeSignBase64 ?: "" else "")
            sb.append('\n').append(if (persistTypes.has(CacheSignType.HMAC)) entry.hmacSignBase64 ?: "" else "")
        } catch (e: Throwable) {
            return
        }
        // apply() updates the in-memory preferences at once and writes to disk asynchronously.
        spLocal.edit().putString(key, sb.toString()).apply()
    }

    private fun removeSpEntry(path: String) {
        val spLocal = sp ?: return
        spLocal.edit().remove(encodeSpKey(path)).apply()
    }

    /**
     * For example, path "/a/b" is stored under the prefix followed directly by "/a/b", with no
     * separator.
     */
    private fun encodeSpKey(path: String): String = SP_ENTRY_KEY_PREFIX + path

    /**
     * NONE maps to 0, which every caller treats as caching disabled.
     */
    private fun getCacheTtlSec(mode: CacheConfigType): Long {
        return when (mode) {
            CacheConfigType.PERSISTENT -> {
                TicketGuardSettings.signCachePersistentCacheTtlSeconds()
            }
            CacheConfigType.MEM_ONLY -> {
                TicketGuardSettings.signCacheMemoryOnlyTtlSeconds()
            }
            else -> 0L
        }
    }

    /**
     * A negative interval turns cleanup off. The first call only records the time. After that,
     * compareAndSet lets a single one of several racing threads run each cleanup. With a 60000 ms
     * interval, a first call at 5000 sets the mark, 30000 does nothing, and 70000 runs cleanup and
     * moves the mark to 70000.
     */
    private fun maybePeriodicCleanup(nowElapsedMs: Long, nowTimestampSec: Long?) {
        val interval = periodicCleanupIntervalMs
        if (interval < 0) return

        val last = lastCleanupElapsedMs.get()
        // Zero marks the timer as unset, so the very first call never cleans anything.
        if (last == 0L) {
            lastCleanupElapsedMs.set(nowElapsedMs)
            return
        }
        if (nowElapsedMs - last < interval) return
        if (!lastCleanupElapsedMs.compareAndSet(last, nowElapsedMs)) return

        // Run the cleanup synchronously on the caller's thread.
        periodicCleanup(nowElapsedMs, nowTimestampSec)
    }

    /**
     * Persistent records are wiped when their TTL is disabled, and then orphaned or expired
     * records are collected into one set and removed with a single editor. Memory entries are
     * evicted directly.
     */
    private fun periodicCleanup(nowElapsedMs: Long, nowTimestampSec: Long?) {
        // nowElapsedMs is currently unused.

        // If the persistent cache TTL is disabled, clear all SP entries.
        if (TicketGuardSettings.signCachePersistentCacheTtlSeconds() <= 0L) {
            TGLog.i(TAG, "periodicCleanup [CLEARED], cold launch cache ttl is disabled, clear SP")
            // clear() empties this whole preferences file, which holds only cache records, and the
            // method then goes on to evict memory.
            sp?.edit()?.clear()?.apply()
        }

        // The caller must pass a valid nowTimestampSec.
        if (nowTimestampSec == null || nowTimestampSec <= 0L) {
            TGLog.e(TAG, "periodicCleanup [FAIL], nowTimestampSec is invalid, nowTimestampSec: $nowTimestampSec")
            return
        }

        val spLocal = sp
        // A set removes duplicate keys found by both passes before the single batched apply.
        val spKeysToRemove = LinkedHashSet<String>()
        val orphanCount = orphanSpKeyCleanup(spLocal, spKeysToRemove)
        val evictedCount = evictExpiredAndTypeInvalidEntries(spKeysToRemove, nowTimestampSec)
        if (spLocal != null) {
            val editor = spLocal.edit()
            spKeysToRemove.forEach { editor.remove(it) }
            editor.apply()
        }
        val removedCount = orphanCount + evictedCount

        TGLog.i(TAG, "periodicCleanup [CLEARED], removed $removedCount entries")
    }

    /**
     * A stored record counts as an orphan when its path has no memory entry. After a restart
     * memory starts empty, so stored records that tryHit has not yet loaded are removed by the
     * first cleanup.
     */
    private fun orphanSpKeyCleanup(
        spLocal: SharedPreferences?,
        spKeysToRemove: LinkedHashSet<String>
    ): Int {
        var orphanCount = 0
        if (spLocal != null) {
            val all = spLocal.all
            for (k in all.keys) {
                val key = k as? String ?: continue
                // Keys without the cache prefix are left alone.
                if (!key.startsWith(SP_ENTRY_KEY_PREFIX)) continue

                val path = key.removePrefix(SP_ENTRY_KEY_PREFIX)
                // Check if the path still exists in memory cache
                if (!cacheByPath.containsKey(path)) {
                    // Memory miss means the entry is obsolete in SP.
                    spKeysToRemove.add(key)
                    orphanCount++
                }
            }
        }
        return orphanCount
    }

    /**
     * The mode is recomputed from the current whitelists, so a path dropped from them gets TTL 0
     * and is evicted. ConcurrentHashMap iteration tolerates removal during the loop, and
     * remove(path, mem) spares an entry replaced concurrently. Only persisted entries of
     * persistent paths are counted and queued for deletion from SharedPreferences.
     */
    private fun evictExpiredAndTypeInvalidEntries(
        spKeysToRemove: LinkedHashSet<String>,
        nowTimestampSec: Long
    ): Int {
        val entries = cacheByPath.entries
        var removedCount = 0

        for (entry in entries) {
            val path = entry.key
            val mem = entry.value
            val mode = getPathCacheMode(path)
            val ttlSec = getCacheTtlSec(mode)
            val ttlSecInvalid = ttlSec <= 0 || abs(nowTimestampSec - mem.timestampSec) > ttlSec
            if (ttlSecInvalid) {
                // Remove from memory
                cacheByPath.remove(path, mem)
                if (mode == CacheConfigType.PERSISTENT && mem.persisted) {
                    spKeysToRemove.add(encodeSpKey(path))
                    removedCount++
                }
            }
        }
        return removedCount
    }

    /**
     * One cached token. persisted marks that the last write also stored it in SharedPreferences,
     * and value equality is what compute and remove(key, value) compare.
     */
    private data class Entry(
        val ticket: String,
        val timestampSec: Long,
        val teeSignBase64: String?,
        val reeSignBase64: String?,
        val hmacSignBase64: String?,
        val persisted: Boolean
    )
}
