/*
 * A single snapshot of artifact cache size and entry count, plus its access, hit, miss, eviction
 * and oversized-bypass counters, held as plain values.
 */
package com.bytedance.trae.kmp.artifacts.artifact

data class ArtifactCacheStatsSample(
    val usedBytes: Long,
    val limitBytes: Long,
    val entryCount: Int,
    val overLimitBytes: Long,
    val accessCount: Long,
    val hitCount: Long,
    val missCount: Long,
    val evictedCount: Long,
    val evictedBytes: Long,
    val peakUsedBytes: Long,
    val oversizedBypassCount: Long,
    val oversizedBypassBytes: Long,
)
