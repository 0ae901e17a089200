/*
 * Wraps a Retrofit call and an optional media source. The first cancel stops the call and then
 * closes the source.
 */
package com.bytedance.trae.kmp.home.setting.feedback.platform

import com.bytedance.retrofit2.Call
import java.util.concurrent.atomic.AtomicBoolean

internal class RetrofitFeedbackUploadTask(
    private val call: Call<*>,
    private val source: SeekableFeedbackMediaSource? = null,
) : FeedbackUploadTask {
    private val didCancel = AtomicBoolean(false)

    override val cancelled: Boolean
        get() = didCancel.get()

    override fun cancel() {
        if (!didCancel.compareAndSet(false, true)) return
        try {
            call.cancel()
        } finally {
            closeAfterTerminal()
        }
    }

    fun closeAfterTerminal() {
        source?.close()
    }
}
