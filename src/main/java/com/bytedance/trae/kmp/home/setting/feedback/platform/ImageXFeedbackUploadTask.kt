/*
 * Wraps an ImageX uploader and its media source, so that cancelling stops the upload and releases
 * both.
 */
package com.bytedance.trae.kmp.home.setting.feedback.platform

import com.ss.bduploader.BDImageXUploader
import java.util.concurrent.atomic.AtomicBoolean

internal class ImageXFeedbackUploadTask(
    private val uploader: BDImageXUploader,
    private val source: SeekableFeedbackMediaSource,
) : FeedbackUploadTask {
    private val didCancel = AtomicBoolean(false)
    private val didClose = AtomicBoolean(false)

    override val cancelled: Boolean
        get() = didCancel.get()

    override fun cancel() {
        if (!didCancel.compareAndSet(false, true)) return
        runCatching { uploader.cancelUpload() }
        closeAfterTerminal()
    }

    fun closeAfterTerminal() {
        // Runs at most once, whether it is reached through cancel or called directly. Each close
        // is wrapped separately, so a failing uploader close still closes the source.
        if (!didClose.compareAndSet(false, true)) return
        runCatching { uploader.close() }
        runCatching { source.close() }
    }
}
