/*
 * Singleton ArtifactResourceLease whose release does nothing and returns Unit.
 */
package com.bytedance.trae.kmp.artifacts.artifact

internal object NoopLease : ArtifactResourceLease {
    override fun release() = Unit
}
