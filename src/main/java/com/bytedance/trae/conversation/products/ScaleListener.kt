package com.bytedance.trae.conversation.products

import android.view.ScaleGestureDetector

private class ScaleListener(
    private val activity: ArtifactPreviewActivity
) : ScaleGestureDetector.SimpleOnScaleGestureListener() {

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        // Stops a running scale animation so it cannot overwrite the pinch, and ends any drag.
        activity.scaleAnimator?.cancel()
        activity.isDragging = false
        return true
    }

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        // scaleFactor is relative to the previous event, so it compounds. For example, 4.8 × 1.1 =
        // 5.28, which is then clamped to 5.0.
        activity.currentScale *= detector.scaleFactor
        // Limit scale
        activity.currentScale = activity.currentScale.coerceIn(0.5f, 5.0f)
        
        activity.ivPreview.scaleX = activity.currentScale
        activity.ivPreview.scaleY = activity.currentScale
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        // Scales below 1.0 last only during the pinch and spring back on release.
        if (activity.currentScale < 1.0f) {
            activity.animateToScale(1.0f) // Bounce back to 1.0
        }
    }
}
