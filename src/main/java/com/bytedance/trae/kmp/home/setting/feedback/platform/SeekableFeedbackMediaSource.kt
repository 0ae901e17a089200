/*
 * Random-access media input: a size in bytes, reads at an offset into a buffer, and close.
 */
package com.bytedance.trae.kmp.home.setting.feedback.platform

import java.io.IOException

internal interface SeekableFeedbackMediaSource {
    val sizeBytes: Long

    @Throws(IOException::class)
    fun read(offset: Long, target: ByteArray, requestedSize: Int): Int
    fun close()
}
