package com.bytedance.trae.kmp.artifacts.image

/**
 * File-private, so no other file in the package can use it.
 */
private enum class ImagePreviewDismissGestureDirection {
    Undecided,
    VerticalDown,
    Rejected,
}
