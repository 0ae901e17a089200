package com.bytedance.trae.kmp.artifacts.artifact

/**
 * release does nothing, so calling it repeatedly is harmless.
 */
private object NoopLease : ArtifactResourceLease {
    override fun release() = Unit
}
