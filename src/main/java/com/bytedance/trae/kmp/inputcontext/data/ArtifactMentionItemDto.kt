/*
 * Maps an artifact-mention JSON object to Kotlin, renaming snake_case keys through SerialName.
 */
package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * mtime and pinnedAt are kept as raw JsonElement, so their JSON type is not fixed here; pinned_at
 * may be missing.
 */
@Serializable
data class ArtifactMentionItemDto(
    @SerialName("artifact_id")
    val artifactId: String,
    @SerialName("display_name")
    val displayName: String,
    val path: String,
    @SerialName("mime_type")
    val mimeType: String,
    val mtime: JsonElement,
    @SerialName("pinned_at")
    val pinnedAt: JsonElement? = null,
    @SerialName("thumbnail_uri")
    val thumbnailUri: String? = null,
    @SerialName("medium_type")
    val mediumType: String,
)
