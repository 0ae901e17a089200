/*
 * Holds an artifact's id, type and display name; the other metadata fields are optional and
 * default to null.
 */
package com.bytedance.trae.kmp.inputcontext.data

data class ArtifactItem(
    val artifactId: String,
    val artifactType: String,
    val displayName: String,
    val mimeType: String? = null,
    val modifiedAtMillis: Long? = null,
    val pinnedAtMillis: Long? = null,
    val thumbnailUri: String? = null,
    val relativePath: String? = null,
    val sessionName: String? = null,
)
