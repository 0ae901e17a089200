package com.bytedance.trae.kmp.artifacts.image

import com.bytedance.trae.kmp.artifacts.artifact.ArtifactResourceLease
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.coroutineContext

// Holds the lease until the calling coroutine is cancelled or fails, then releases it.
internal suspend fun retainImageThumbnailLease(
    lease: ArtifactResourceLease,
    onReady: suspend () -> Unit,
): Nothing {
    try {
        coroutineContext.ensureActive()
        onReady()
        awaitCancellation()
    } catch (cause: Throwable) {
        // Catching Throwable means cancellation, even while onReady runs, releases the lease;
        // rethrowing keeps the cancellation propagating.
        lease.release()
        throw cause
    }
}
