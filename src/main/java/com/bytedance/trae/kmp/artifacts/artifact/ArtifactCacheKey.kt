/*
 * Derives a cached artifact's file name from its six identifying fields.
 */
package com.bytedance.trae.kmp.artifacts.artifact

import java.security.MessageDigest

/** What identifies one cached artifact; [stableId] names its cache file. */
data class ArtifactCacheKey(
    val domain: ArtifactCacheDomain,
    val source: ArtifactSource,
    val cliConversationId: String,
    val artifactId: String,
    val rendition: ArtifactRendition,
    val resourceType: ArtifactResourceType,
) {
    /**
     * The enums enter by name, so renaming a constant changes every id made with it, and files
     * cached under the old ids are no longer found. Each byte of the hash becomes two hex digits:
     * -1 gives "ff" and 10 gives "0a".
     */
    fun stableId(): String =
        stableHash(listOf(domain.name, source.name, cliConversationId, artifactId, rendition.name, resourceType.name).joinToString("|"))
}

/** The same text gives the same 32 hex digits on every run (SHA-256, first 16 bytes). */
internal fun stableHash(value: String): String =
    MessageDigest.getInstance("SHA-256").digest(value.encodeToByteArray())
        .take(16)
        .joinToString("") { byte -> (byte.toInt() and 0xff).toString(16).padStart(2, '0') }
