/*
 * Serializable request to open an image preview over a list of items, with a starting index and
 * display flags.
 */
package com.bytedance.trae.kmp.artifacts.image

import com.bytedance.trae.kmp.artifacts.artifact.ArtifactRequestContext
import kotlinx.serialization.Serializable

@Serializable
data class ImagePreviewOpenRequest(
    val items: List<ImagePreviewItem>,
    val initialIndex: Int = 0,
    val context: ArtifactRequestContext = ArtifactRequestContext(),
    val showGeneratedByAi: Boolean = false,
    val sourceKind: String? = null,
    val fromPage: String? = null,
) {
    /**
     * For example, index 5 with 3 items gives 2 and -1 gives 0; an empty list gives 0 because the
     * upper bound is raised to 0.
     */
    val safeInitialIndex: Int
        get() = initialIndex.coerceIn(
            minimumValue = 0,
            maximumValue = (items.size - 1).coerceAtLeast(0),
        )
}
