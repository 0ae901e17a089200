package com.bytedance.trae.kmp.home.myspace.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties without defaults, such as mtime, size and path, must be present in the input, while
 * defaulted ones may be absent.
 */
@Serializable
internal data class MySpaceArtifactDto(
    @SerialName(value = "artifact_id")
    val artifactId: String,
    @SerialName(value = "display_name")
    val displayName: String,
    @SerialName(value = "mime_type")
    val mimeType: String = "",
    val mtime: String,
    val size: String,
    @SerialName(value = "pinned_at")
    val pinnedAt: String? = null,
    @SerialName(value = "thumbnail_uri")
    val thumbnailUri: String = "",
    @SerialName(value = "medium_type")
    val mediumType: String,
    @SerialName(value = "file_category")
    val fileCategory: String = "",
    val version: Int? = null,
    val type: String,
    val path: String,
    @SerialName(value = "workspace_relative_path")
    val workspaceRelativePath: String? = null,
    @SerialName(value = "session_name")
    val sessionName: String = "",
    @SerialName(value = "creator_session_id")
    val creatorSessionId: String,
) {
    fun toDomain(): MySpaceArtifact? {
        val mtimeMs = mtime.toLongOrNull() ?: return null
        val sizeBytes = size.toLongOrNull() ?: return null
        val pinnedAtMs = pinnedAt?.let { it.toLongOrNull() ?: return null }
        return MySpaceArtifact(
            id = artifactId,
            displayName = displayName,
            mimeType = mimeType,
            mtime = mtimeMs,
            size = sizeBytes,
            pinnedAt = pinnedAtMs,
            thumbnailUri = thumbnailUri,
            mediumType = mediumType,
            fileCategory = fileCategory,
            version = version,
            type = type,
            path = path,
            workspaceRelativePath = workspaceRelativePath,
            sessionName = sessionName,
            creatorSessionId = creatorSessionId,
        )
    }
}
