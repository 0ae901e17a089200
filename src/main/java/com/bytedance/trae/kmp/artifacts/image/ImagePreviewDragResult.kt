/*
 * Pairs the new gesture state with a page direction, where null means the drag changes no page.
 */
package com.bytedance.trae.kmp.artifacts.image

data class ImagePreviewDragResult(
    val state: ImagePreviewGestureState,
    val pageDirection: ImagePreviewPageDirection? = null,
)
