/*
 * Handed out in ArtifactResourceResult.Ready and PreparedArtifact.LocalFile; release takes no
 * arguments and returns nothing.
 */
package com.bytedance.trae.kmp.artifacts.artifact

/** Keeps a prepared local file from being evicted until released. */
interface ArtifactResourceLease {
    fun release()
}
