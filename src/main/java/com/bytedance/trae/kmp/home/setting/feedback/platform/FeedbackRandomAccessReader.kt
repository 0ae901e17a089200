/*
 * Adapts a SeekableFeedbackMediaSource to BDMediaDataReader for file index 0 only. After the first
 * close, open and read return READ_CANCELLED, and a later close does not close the source again.
 */
package com.bytedance.trae.kmp.home.setting.feedback.platform

import com.ss.bduploader.BDMediaDataReader
import java.util.concurrent.atomic.AtomicBoolean

internal class FeedbackRandomAccessReader(
    private val source: SeekableFeedbackMediaSource,
) : BDMediaDataReader {
    private val closed = AtomicBoolean(false)

    override fun open(fileIndex: Int): Int {
        return if (fileIndex == 0 && !closed.get()) 1 else READ_CANCELLED
    }

    override fun read(fileIndex: Int, offset: Long, data: ByteArray, size: Int): Int {
        if (fileIndex != 0 || closed.get()) return READ_CANCELLED
        // Reading at or past the end returns 0 without calling the source.
        if (offset >= source.sizeBytes) return 0
        return runCatching {
            // Clamps the size to the buffer: a size of 8192 with a 4096-byte array reads at most
            // 4096. Thrown errors and results below -1 both become -1.
            source.read(offset, data, minOf(size, data.size)).coerceAtLeast(-1)
        }.getOrDefault(-1)
    }

    override fun close(fileIndex: Int): Int {
        if (fileIndex == 0 && closed.compareAndSet(false, true)) source.close()
        return 0
    }

    override fun getValue(fileIndex: Int, key: Int): Long {
        // Key 0 asks for the total size of the media.
        return if (fileIndex == 0 && key == 0) source.sizeBytes else 0L
    }

    private companion object {
        const val READ_CANCELLED = -2
    }
}
