package com.bytedance.trae.kmp.artifacts.image

import androidx.compose.runtime.Stable

/**
 * Omitting status starts an item as Preparing; change it through copy, since fields are read-only.
 */
@Stable
/** Immutable Compose-friendly state for one preview item. */
data class ImagePreviewItemState(
    /** Source image item described by the caller. */
    val item: ImagePreviewItem,
    /** Current status for this item. */
    val status: ImagePreviewItemStatus = ImagePreviewItemStatus.Preparing,
)
