/*
 * Pairs a cached file's reference with its size, as listed by the cache file system.
 */
package com.bytedance.trae.kmp.artifacts.artifact

data class ArtifactCacheFile(val reference: String, val size: Long)
