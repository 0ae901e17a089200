/*
 * Builds the reference and metadata an image preview needs from a conversation image's source
 * string. A recognised URI prefix in the id decides the reference type, and the declared kind is
 * used only when no prefix matches. Metadata is derived from the full, unstripped id.
 */
package com.bytedance.trae.kmp.artifacts.image

import com.bytedance.trae.kmp.artifacts.artifact.ArtifactEnvironment
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactReference

data class ConversationImageSource(
    val kind: ConversationImageSourceKind,
    val sourceId: String,
    val displayName: String? = null,
) {
    fun toPreviewItem(): ImagePreviewItem {
        val metadata = imagePreviewMetadata(
            source = sourceId,
            preferredDisplayName = displayName,
        )
        val reference = when {
            sourceId.startsWith("trae-res://remote_resource/") -> ArtifactReference.RemoteResource(
                sourceId.removePrefix("trae-res://remote_resource/"),
            )

            else -> when {
                sourceId.startsWith("trae-res://image/") -> ArtifactReference.ImageResource(
                    sourceId.removePrefix("trae-res://image/"),
                )
                else -> when (kind) {
                    ConversationImageSourceKind.ImageResource -> ArtifactReference.ImageResource(sourceId)
                    ConversationImageSourceKind.RemoteResource -> ArtifactReference.RemoteResource(sourceId)
                    // Local artifact ids are treated as file paths in the local artifact
                    // environment.
                    ConversationImageSourceKind.LocalArtifact -> artifactProductFileReference(
                        path = sourceId,
                        environment = ArtifactEnvironment.Local,
                    )
                }
            }
        }
        return ImagePreviewItem(
            reference = reference,
            displayName = metadata.displayName,
            mimeType = metadata.mimeType,
        )
    }
}
