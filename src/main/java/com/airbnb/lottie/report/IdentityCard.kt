package com.airbnb.lottie.report

/** What identifies an animation in a first-frame report: its resource id and frame size. */
data class IdentityCard(
    val lottieResId: String?,
    val width: Int,
    val height: Int,
)
