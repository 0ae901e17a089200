/*
 * Returns the RMS of signed 16-bit little-endian PCM, scaled to 0..1. An odd trailing byte is
 * ignored, and a range with fewer than two bytes gives 0.
 */
package com.bytedance.trae.conversation.voice.doubao

import kotlin.math.sqrt

object PcmAudioRms {
    fun calculate(
        bytes: ByteArray,
        offset: Int = 0,
        length: Int = bytes.size - offset,
    ): Float {
        requireValidRange(bytes, offset, length)
        val sampleCount = length / 2
        if (sampleCount == 0) return 0f

        var sum = 0L
        var index = offset
        repeat(sampleCount) {
            val low = bytes[index].toInt() and 0xFF
            val high = bytes[index + 1].toInt()
            // Bytes 0x00 and 0x80 give the sample -32768; its square divided by 32767 squared is
            // slightly above 1, so the result is clamped.
            val sample = ((high shl 8) or low).toShort().toLong()
            sum += sample * sample
            index += 2
        }

        val rms = sqrt(sum.toDouble() / sampleCount.toDouble()) / Short.MAX_VALUE.toDouble()
        return rms.toFloat().coerceIn(0f, 1f)
    }
}
