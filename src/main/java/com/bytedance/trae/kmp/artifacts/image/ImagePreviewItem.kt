package com.bytedance.trae.kmp.artifacts.image

import com.bytedance.trae.kmp.artifacts.artifact.ArtifactCachePolicy
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactReference
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactRequestContext
import kotlinx.serialization.Serializable

/** Description of one image preview target. */
@Serializable
data class ImagePreviewItem(
    /** Typed image reference. */
    val reference: ArtifactReference,
    /** Preferred display name. */
    val displayName: String? = null,
    /** Optional MIME type override. */
    val mimeType: String? = null,
    /** Optional accessibility description. */
    val contentDescription: String? = null,
    /** Cache behavior used while loading the image. */
    val cachePolicy: ArtifactCachePolicy = ArtifactCachePolicy.Default,
    /** Optional request context. */
    val context: ArtifactRequestContext? = null,
)
