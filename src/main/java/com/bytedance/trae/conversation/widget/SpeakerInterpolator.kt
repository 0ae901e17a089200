package com.bytedance.trae.conversation.widget

// Cubic bezier with control points (0, 0) and (0.58, 1).
class SpeakerInterpolator : EaseCubicInterpolator() {
    /**
     * These points give the CSS ease-out curve, fast start then deceleration.
     */
    init {
        mControlPoint1.x = 0.0f
        mControlPoint1.y = 0.0f
        mControlPoint2.x = 0.58f
        mControlPoint2.y = 1.0f
    }
}
