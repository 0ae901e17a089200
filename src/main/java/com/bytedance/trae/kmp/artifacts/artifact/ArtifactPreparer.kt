/*
 * Suspending contract that turns a prepare request into a ready or failed result.
 */
package com.bytedance.trae.kmp.artifacts.artifact

interface ArtifactPreparer {
    suspend fun prepare(request: ArtifactPrepareRequest): ArtifactPrepareResult
}
