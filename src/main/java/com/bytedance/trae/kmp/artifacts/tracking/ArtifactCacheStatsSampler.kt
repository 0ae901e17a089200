/*
 * Runs a cache stats sampler and turns any failure into null, so a stats error cannot break
 * tracking.
 */
package com.bytedance.trae.kmp.artifacts.tracking

import com.bytedance.trae.kmp.artifacts.artifact.ArtifactCacheStatsSample
import java.util.concurrent.CancellationException

internal suspend fun sampleArtifactCacheStatsOrNull(
    takeCacheStatsSample: suspend () -> ArtifactCacheStatsSample?,
): ArtifactCacheStatsSample? =
    try {
        takeCacheStatsSample()
    } catch (error: CancellationException) {
        throw error
    } catch (_: Throwable) {
        null
    }
