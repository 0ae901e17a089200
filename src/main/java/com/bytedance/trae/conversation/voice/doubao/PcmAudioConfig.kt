/*
 * Defines 16 kHz mono 16-bit PCM and derives byte sizes from durations.
 */
package com.bytedance.trae.conversation.voice.doubao

object PcmAudioConfig {
    const val SAMPLE_RATE_HZ: Int = 16_000
    const val CHANNEL_COUNT: Int = 1
    const val BITS_PER_SAMPLE: Int = 16
    const val BYTES_PER_SAMPLE: Int = BITS_PER_SAMPLE / 8
    const val CHUNK_DURATION_MS: Int = 200
    /**
     * 16000 × 1 × 2 × 200 / 1000 gives 6400 bytes per chunk; the prebuffer figures give 96000
     * bytes and 15 chunks.
     */
    const val CHUNK_SIZE_BYTES: Int = SAMPLE_RATE_HZ * CHANNEL_COUNT * BYTES_PER_SAMPLE * CHUNK_DURATION_MS / 1_000
    const val PREBUFFER_DURATION_MS: Int = 3_000
    const val PREBUFFER_SIZE_BYTES: Int = SAMPLE_RATE_HZ * CHANNEL_COUNT * BYTES_PER_SAMPLE * PREBUFFER_DURATION_MS / 1_000
    const val PREBUFFER_CHUNK_CAPACITY: Int = PREBUFFER_DURATION_MS / CHUNK_DURATION_MS
}
