/*
 * Loads the skills of every plugin for a (cliId, workspaceFolder) scope and caches the per-plugin
 * skills JSON. Concurrent callers for one scope share a single async load. That load fetches the
 * candidate plugins, then fetches each plugin's detail in parallel and maps it with
 * PluginSkillMapper. One mutex guards every map. A per-scope generation counter makes loads that
 * were running during invalidateScope stale, so their callers retry.
 */
package com.bytedance.trae.conversation.plugin

import com.bytedance.trae.conversation.network.IMarketplaceApi
import com.bytedance.trae.conversation.network.PluginItem
import com.bytedance.trae.conversation.network.SkillItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Keeps one in-flight load per scope and a short TTL cache for plugin detail results.
 */
class PluginSkillRepository internal constructor(
    private val candidateLoader: suspend (String, String) -> List<PluginItem>,
    private val detailLoader: suspend (String, String, String) -> String?,
    private val now: () -> Long = { System.currentTimeMillis() },
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val detailTtlMs: Long = DETAIL_TTL_MS
) {
    companion object {
        /**
         * Five minutes, which is 300,000 ms.
         */
        private const val DETAIL_TTL_MS = 5 * 60 * 1000L

        /**
         * Process-wide instance that uses the default IO dispatcher, wall clock and TTL.
         */
        val shared = PluginSkillRepository(
            candidateLoader = PluginListCache::getPluginSkillCandidates,
            detailLoader = IMarketplaceApi::fetchPluginSkillsJson
        )
    }

    private data class DetailCacheEntry(
        val skillsJson: String,
        val loadedAt: Long
    )

    // Holds the generation current at launch, which is compared with the live generation after the
    // await.
    private data class ScopeLoad(
        val generation: Long,
        val deferred: Deferred<List<SkillItem>>
    )

    // Held only for map bookkeeping, never while a load is awaited.
    private val mutex = Mutex()
    // SupervisorJob keeps one failing child from cancelling its siblings or the scope.
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)
    private val detailCache = mutableMapOf<PluginDetailCacheKey, DetailCacheEntry>()
    private val detailInflight = mutableMapOf<PluginDetailCacheKey, Deferred<String?>>()
    private val scopeInflight = mutableMapOf<PluginSkillScope, ScopeLoad>()
    // A missing entry counts as generation 0.
    private val generations = mutableMapOf<PluginSkillScope, Long>()

    suspend fun getPluginSkills(cliId: String, workspaceFolder: String): List<SkillItem> {
        val scopeKey = PluginSkillScope(cliId = cliId, workspaceFolder = workspaceFolder)
        /**
         * Repeats until a finished load's generation still matches the current one.
         */
        while (true) {
            val deferred = mutex.withLock {
                val existing = scopeInflight[scopeKey]
                // A completed or cancelled load is not shared, so a fresh one is launched.
                if (existing != null && existing.deferred.isActive) {
                    existing
                } else {
                    val load = ScopeLoad(
                        generation = generations[scopeKey] ?: 0L,
                        deferred = scope.async { loadScope(scopeKey) }
                    )
                    scopeInflight[scopeKey] = load
                    load
                }
            }
            // Awaiting outside the lock lets other callers and invalidations proceed; a load
            // cancelled by clearAll makes this throw CancellationException.
            val result = deferred.deferred.await()
            // A load started before an invalidation is discarded and retried
            val stale = mutex.withLock {
                // Removes the entry only if it is still ours, since a newer load may have replaced
                // it.
                if (scopeInflight[scopeKey] == deferred) {
                    scopeInflight.remove(scopeKey)
                }
                (generations[scopeKey] ?: 0L) != deferred.generation
            }
            if (!stale) {
                return result
            }
        }
    }

    @Throws(InterruptedException::class)
    fun invalidateScope(cliId: String, workspaceFolder: String) {
        val scopeKey = PluginSkillScope(cliId = cliId, workspaceFolder = workspaceFolder)
        // Blocks the calling thread until the mutex is free, so non-suspending code can call this.
        runBlocking {
            mutex.withLock {
                generations[scopeKey] = (generations[scopeKey] ?: 0L) + 1L
                // The removed load is not cancelled; its waiters finish, see the new generation
                // and retry.
                scopeInflight.remove(scopeKey)
            }
        }
    }

    fun clearAll() {
        runBlocking {
            mutex.withLock {
                detailCache.clear()
                detailInflight.values.forEach { it.cancel() }
                detailInflight.clear()
                scopeInflight.values.forEach { it.deferred.cancel() }
                scopeInflight.clear()
                generations.clear()
            }
        }
    }

    private suspend fun loadScope(scopeKey: PluginSkillScope): List<SkillItem> {
        val candidates = try {
            // Any failure yields an empty list instead of an exception, while cancellation is
            // rethrown so the coroutine still stops.
            candidateLoader(scopeKey.cliId.orEmpty(), scopeKey.workspaceFolder.orEmpty())
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Throwable) {
            return emptyList()
        }

        return candidates.map { plugin ->
            scope.async {
                try {
                    // A blank marketplacePluginId falls back to pluginId.
                    val pluginId = plugin.marketplacePluginId?.takeIf { it.isNotBlank() } ?: plugin.pluginId
                    if (pluginId.isBlank()) {
                        return@async emptyList()
                    }

                    val detailKey = PluginDetailCacheKey(
                        registry = plugin.registry.orEmpty(),
                        pluginId = pluginId,
                        version = plugin.version.orEmpty()
                    )
                    // A null detail means the plugin contributes no skills.
                    val skillsJson = getDetail(detailKey, plugin) ?: return@async emptyList()
                    PluginSkillMapper.map(plugin, skillsJson)
                } catch (ce: CancellationException) {
                    throw ce
                } catch (e: Throwable) {
                    emptyList()
                }
            }
        }.awaitAll().flatten()
    }

    private suspend fun getDetail(key: PluginDetailCacheKey, plugin: PluginItem): String? {
        val inflight = mutex.withLock {
            val cached = detailCache[key]
            // For example, an entry loaded at 1,000 with the default TTL stays fresh while now is
            // below 301,000.
            if (cached != null && now() - cached.loadedAt < detailTtlMs) {
                // This returns from getDetail itself and releases the lock.
                return cached.skillsJson
            }

            val existing = detailInflight[key]
            if (existing != null && existing.isActive) {
                existing
            } else {
                scope.async {
                    // The loader gets the version and registry of the plugin whose call started
                    // the fetch, not the key's fields.
                    detailLoader(key.pluginId, plugin.version, plugin.registry)
                }.also { detailInflight[key] = it }
            }
        }

        // A loader exception surfaces here and is caught per plugin in loadScope.
        val loaded = inflight.await()

        mutex.withLock {
            if (detailInflight[key] == inflight) {
                detailInflight.remove(key)
            }
            // Null results are not cached, so the next request fetches again.
            if (loaded != null) {
                detailCache[key] = DetailCacheEntry(loaded, now())
            }
        }

        return loaded
    }
}
