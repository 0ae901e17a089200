package com.bytedance.trae.conversation.products

import android.view.GestureDetector
import android.view.MotionEvent

private class GestureListener(
    private val activity: ArtifactPreviewActivity
) : GestureDetector.SimpleOnGestureListener() {

    override fun onDoubleTap(e: MotionEvent): Boolean {
        // Any zoom above 1.0 resets to 1.0. At or below 1.0, it zooms to 2.5.
        if (activity.currentScale > 1.0f) {
            activity.animateToScale(1.0f) // Zoom out
        } else {
            activity.animateToScale(2.5f) // Zoom in
        }
        // Returns true to consume the double tap.
        return true
    }
}
