/*
 * Holds the preview's items, selected index and display flags; currentItem is null whenever
 * currentIndex is outside items, including an empty list.
 */
package com.bytedance.trae.kmp.artifacts.image

public data class ImagePreviewUiState(
    val items: List<ImagePreviewItemState>,
    val currentIndex: Int,
    val chromeVisible: Boolean = true,
    val showGeneratedByAi: Boolean,
) {
    val currentItem: ImagePreviewItemState?
        get() = items.getOrNull(currentIndex)
}
