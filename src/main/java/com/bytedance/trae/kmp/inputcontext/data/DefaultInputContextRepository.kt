/*
 * Loads paged input-context data and thumbnails through a gateway that the registry picks by
 * source and runtime. Successful cacheable page results are cached for a TTL, and identical page
 * requests that run at the same time are merged into one load. loadPage resolves the request
 * against the environment, builds a CacheKey, checks the cache, then either waits on an in-flight
 * deferred or becomes its owner, runs the gateway on the dispatcher, stores the result and
 * completes the deferred. One Mutex guards both maps. Thumbnail loads skip caching and merging
 * entirely.
 */
package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class DefaultInputContextRepository(
    private val registry: InputContextBackendRegistry,
    private val environment: InputContextRuntimeEnvironment,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val clock: InputContextClock = MonotonicInputContextClock,
    private val cacheTtlMillis: Long = DEFAULT_CACHE_TTL_MILLIS,
) : InputContextRepository {
    private val mutex = Mutex()
    /**
     * Insertion order acts as least-recently-used order, because both cache hits and stores remove
     * the key and then put it back, so the first key is the oldest one used.
     */
    private val cache = LinkedHashMap<CacheKey, CacheEntry>()
    private val inFlight = LinkedHashMap<CacheKey, CompletableDeferred<ContextLoadResult>>()

    init {
        // A TTL of zero still allows a hit within the same clock tick: for an entry created at
        // 1000 and read at 1000, 0 > 0 is false, so it is returned; at 1001 it has expired.
        require(cacheTtlMillis >= 0) { "cache ttl must not be negative" }
    }

    override suspend fun loadPage(request: ContextPageRequest): ContextLoadResult {
        // When no gateway exists, the method returns before touching the cache or the in-flight
        // map.
        val gateway = registry.gateway(request.source, request.runtime)
            ?: return ContextLoadResult.Unavailable(DataUnavailableReason.NOT_INSTALLED)
        val resolved = request.resolve(environment)
        val key = CacheKey.from(resolved)
        if (resolved.cacheable) {
            // Non-cacheable requests skip this lookup but are still merged with identical
            // concurrent requests below.
            cached(key)?.let { return it }
        }
        // Concurrent requests for the same key share a single load.
        var owned = false
        // The owned flag is set inside the lock, so only the caller that creates the deferred runs
        // the load.
        val ownedCompletable = mutex.withLock {
            inFlight[key]
                ?: CompletableDeferred<ContextLoadResult>().also {
                    inFlight[key] = it
                    owned = true
                }
        }
        // Joiners await the owner's deferred, so they get the same result, including a Failure. If
        // the owner is cancelled, a joiner that is still active loads the page again itself.
        if (!owned) {
            try {
                return ownedCompletable.await()
            } catch (cancellation: CancellationException) {
                // ensureActive rethrows if this joiner was itself cancelled. Otherwise the
                // exception came from the owner's completeExceptionally. The owner has already
                // removed its in-flight entry, so the retry can become a new owner.
                currentCoroutineContext().ensureActive()
                return loadPage(request)
            }
        }
        try {
            val result = try {
                withContext(dispatcher) {
                    gateway.loadPage(resolved).toPublicResult()
                }
            } catch (cancellation: CancellationException) {
                // Cancellation is rethrown so the outer handler can clear the in-flight entry. Any
                // other throwable becomes a retryable Failure, which joiners receive but which is
                // never cached.
                throw cancellation
            } catch (throwable: Throwable) {
                ContextLoadResult.Failure(
                    message = throwable.message ?: "Input context request failed",
                    retryable = true,
                )
            }

            mutex.withLock {
                if (resolved.cacheable && result is ContextLoadResult.Success) {
                    // Removing first moves the key to the end, since a plain put on an existing
                    // key keeps its old position in a LinkedHashMap.
                    cache.remove(key)
                    cache[key] = CacheEntry(clock.nowMillis(), result)
                    removeExpiredEntriesLocked()
                    // Trimming runs after the expiry sweep. With 129 live entries, the single
                    // least recently used key is dropped.
                    while (cache.size > MAX_CACHE_ENTRIES) {
                        val oldest = cache.keys.first()
                        cache.remove(oldest)
                    }
                }
                // The identity check removes the entry only while the map still holds this owner's
                // deferred.
                if (inFlight[key] === ownedCompletable) inFlight.remove(key)
            }
            // The deferred is completed after its in-flight entry is gone, so later callers either
            // hit the cache or start a fresh load.
            ownedCompletable.complete(result)
            return result
        } catch (cancellation: CancellationException) {
            mutex.withLock {
                if (inFlight[key] === ownedCompletable) inFlight.remove(key)
            }
            ownedCompletable.completeExceptionally(cancellation)
            throw cancellation
        }
    }

    override suspend fun loadThumbnail(request: ContextThumbnailRequest): ContextThumbnailResult {
        val gateway = registry.gateway(request.source, request.runtime)
            ?: return ContextThumbnailResult.Unavailable(DataUnavailableReason.NOT_INSTALLED)
        val resolved = request.resolve(environment)
        return try {
            withContext(dispatcher) {
                gateway.loadThumbnail(resolved).toPublicResult()
            }
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (throwable: Throwable) {
            ContextThumbnailResult.Failure(
                message = throwable.message ?: "Input context thumbnail request failed",
                retryable = true,
            )
        }
    }

    override suspend fun invalidateCache() {
        mutex.withLock { cache.clear() }
        registry.invalidateCaches()
    }

    private suspend fun cached(key: CacheKey): ContextLoadResult.Success? = mutex.withLock {
        // A hit is removed and put back to refresh its position. An expired entry stays removed.
        // With a TTL of 30000, created at 1000 and read at 31001, 30001 > 30000 is a miss.
        val entry = cache.remove(key) ?: return@withLock null
        if (clock.nowMillis() - entry.createdAtMillis > cacheTtlMillis) return@withLock null
        cache[key] = entry
        entry.result
    }

    private fun removeExpiredEntriesLocked() {
        val now = clock.nowMillis()
        // Must be called with the mutex held, as loadPage does.
        cache.entries.removeAll { now - it.value.createdAtMillis > cacheTtlMillis }
    }

    private data class CacheKey(
        val accountId: String?,
        val workspaceId: String?,
        val projectId: String?,
        val deviceId: String?,
        val workspaceFolder: String?,
        val configName: String?,
        val agentType: String?,
        val source: ContextSource,
        val runtime: InputContextRuntime,
        val query: String,
        val pageToken: String?,
        val parentId: String?,
        val sessionId: String?,
        val conversationId: String?,
        val gitRepo: String?,
        val gitRef: String?,
        val projectFilesRequestKind: ProjectFilesRequestKind?,
        val forceRefresh: Boolean,
        val refreshCacheInBackground: Boolean,
        val limit: Int,
    ) {
        companion object {
            /**
             * forceRefresh is kept only for LOCAL_CHILDREN and SESSION_TREE, and
             * refreshCacheInBackground only for REPOSITORY_TREE. For every other kind, including
             * null, both are false, so requests that differ only in those flags share one key.
             */
            fun from(request: ResolvedContextPageRequest): CacheKey {
                val requestKind = request.projectFilesRequestKind
                return CacheKey(
                    accountId = request.accountId,
                    workspaceId = request.workspaceId,
                    projectId = request.projectId,
                    deviceId = request.deviceId,
                    workspaceFolder = request.workspaceFolder,
                    configName = request.configName,
                    agentType = request.agentType,
                    source = request.source,
                    runtime = request.runtime,
                    query = request.query,
                    pageToken = request.pageToken,
                    parentId = request.parentId,
                    sessionId = request.sessionId,
                    conversationId = request.conversationId,
                    gitRepo = request.gitRepo,
                    gitRef = request.gitRef,
                    projectFilesRequestKind = requestKind,
                    forceRefresh = when (requestKind) {
                        ProjectFilesRequestKind.LOCAL_CHILDREN,
                        ProjectFilesRequestKind.SESSION_TREE,
                        -> request.forceRefresh

                        else -> false
                    },
                    refreshCacheInBackground = when (requestKind) {
                        ProjectFilesRequestKind.REPOSITORY_TREE -> request.refreshCacheInBackground
                        else -> false
                    },
                    limit = request.limit,
                )
            }
        }
    }

    /**
     * createdAtMillis is not updated on a hit, so the TTL runs from the load time, not from the
     * last access.
     */
    private data class CacheEntry(
        val createdAtMillis: Long,
        val result: ContextLoadResult.Success,
    )

    companion object {
        /**
         * Defaults: entries live 30 seconds, and the cache is capped at 128 entries by
         * least-recently-used eviction.
         */
        const val DEFAULT_CACHE_TTL_MILLIS = 30_000L
        const val MAX_CACHE_ENTRIES = 128
    }
}
