/*
 * Maps RMS to a 0..1 meter level, treating 0.002 or less as silence; for example, 0.25 becomes
 * sqrt(0.248/0.998), about 0.5.
 */
package com.bytedance.trae.conversation.voice.doubao

import kotlin.math.sqrt

object PcmAudioVisualizerLevel {
    private const val NOISE_FLOOR_RMS = 0.002f

    fun fromRms(rms: Float): Float {
        if (!rms.isFinite()) return 0f

        val clamped = rms.coerceIn(0f, 1f)
        if (clamped <= NOISE_FLOOR_RMS) return 0f

        val normalized = (clamped - NOISE_FLOOR_RMS) / (1f - NOISE_FLOOR_RMS)
        return sqrt(normalized.toDouble()).toFloat().coerceIn(0f, 1f)
    }
}
