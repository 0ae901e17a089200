/*
 * Wraps a seekable media source so that size and reads pass straight through, while only the first
 * close reaches the delegate, even when callers are on different threads.
 */
package com.bytedance.trae.kmp.home.setting.feedback.platform

import java.util.concurrent.atomic.AtomicBoolean

internal class CloseOnceFeedbackMediaSource(
    private val delegate: SeekableFeedbackMediaSource,
) : SeekableFeedbackMediaSource {
    private val closed = AtomicBoolean(false)

    override val sizeBytes: Long
        get() = delegate.sizeBytes

    override fun read(offset: Long, target: ByteArray, requestedSize: Int): Int {
        return delegate.read(offset, target, requestedSize)
    }

    override fun close() {
        // compareAndSet lets exactly one caller change false to true.
        if (closed.compareAndSet(false, true)) {
            delegate.close()
        }
    }
}
