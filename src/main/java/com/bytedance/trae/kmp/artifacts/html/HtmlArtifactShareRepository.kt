/*
 * Suspending share operations on one target, each returning the resulting share state; stopping
 * also needs the id of the share to end.
 */
package com.bytedance.trae.kmp.artifacts.html

interface HtmlArtifactShareRepository {
    suspend fun query(target: HtmlArtifactShareTarget): HtmlArtifactShareState
    suspend fun create(target: HtmlArtifactShareTarget): HtmlArtifactShareState
    suspend fun stop(target: HtmlArtifactShareTarget, shareId: String): HtmlArtifactShareState
}
