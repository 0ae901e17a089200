/*
 * Cache entry with its size, last-access time and an oversized flag that defaults to false.
 */
package com.bytedance.trae.kmp.artifacts.artifact

data class ArtifactCacheEntry(
    val reference: String,
    val size: Long,
    val lastAccessMillis: Long,
    val temporaryOversized: Boolean = false
)
