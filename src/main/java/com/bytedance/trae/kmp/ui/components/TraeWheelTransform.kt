/*
 * Maps a signed distance, clamped to ±3, to a rotation, a vertical scale and an alpha. Rotation
 * and scale step in bands around each whole distance, while alpha fades linearly with magnitude.
 */
package com.bytedance.trae.kmp.ui.components

import kotlin.math.abs
import kotlin.math.sign

internal data class TraeWheelTransform(
    val rotationX: Float,
    val scaleY: Float,
    val alpha: Float,
) {
    companion object {
        fun forDistance(distance: Float): TraeWheelTransform {
            val clampedDistance = distance.coerceIn(-3f, 3f)
            val magnitude = abs(clampedDistance)
            // The bands round the magnitude to the nearest whole step. For example, distance -1.2
            // gives rotation 31.8, rotationX +31.8 because the sign flips, scaleY 0.88 and alpha
            // 0.784.
            val rotation = when {
                magnitude < 0.5f -> 0f
                magnitude < 1.5f -> 31.8f
                magnitude < 2.5f -> 45.6f
                else -> 61.3f
            }
            return TraeWheelTransform(
                rotationX = if (rotation == 0f) 0f else -rotation * clampedDistance.sign,
                scaleY = when {
                    magnitude < 0.5f -> 1f
                    magnitude < 1.5f -> 0.88f
                    magnitude < 2.5f -> 0.81f
                    else -> 0.75f
                },
                alpha = (1f - magnitude * 0.18f).coerceIn(0.36f, 1f),
            )
        }
    }
}
