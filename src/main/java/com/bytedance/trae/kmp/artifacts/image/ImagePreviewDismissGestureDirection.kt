package com.bytedance.trae.kmp.artifacts.image

/**
 * Internal, shared with the dismiss gesture in this package.
 */
internal enum class ImagePreviewDismissGestureDirection {
    Undecided,
    VerticalDown,
    Rejected,
}
