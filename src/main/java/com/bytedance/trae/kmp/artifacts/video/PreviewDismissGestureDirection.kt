/*
 * Drag state that stays Undecided until the drag's direction is classified.
 */
package com.bytedance.trae.kmp.artifacts.video

/** Which way a drag on the preview went once past the touch slop; only a downward one dismisses. */
internal enum class PreviewDismissGestureDirection {
    Undecided,
    VerticalDown,
    Rejected,
}
