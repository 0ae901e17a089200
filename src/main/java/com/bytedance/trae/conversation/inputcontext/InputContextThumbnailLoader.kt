/*
 * Loads thumbnails for picker rows into image views, one coroutine per view in the given scope.
 * Each load cancels the view's earlier job, fetches bytes through the data client, decodes them
 * sub-sampled on Dispatchers.Default, and sets the bitmap only if the row model still accepts the
 * view's current tag. The jobs map is shared by load, cancel, clear and each job's completion
 * handler, so entries stay limited to jobs still running.
 */
package com.bytedance.trae.conversation.inputcontext

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Loads item thumbnails into image views, decoding them sub-sampled on a background dispatcher.
 */
internal class InputContextThumbnailLoader(
    private val dataClient: InputContextDataClient,
    private val runtime: ContextRuntime,
    private val scope: CoroutineScope,
) {
    /**
     * Holds at most one job per view, because a new load replaces the earlier entry.
     */
    private val jobs = mutableMapOf<ImageView, Job>()

    fun load(model: InputContextPickerRowModel, imageView: ImageView) {
        // Rows without thumbnail metadata return here before any cancel, so a job already
        // registered for this view keeps running.
        val metadata = model.item.thumbnail ?: return
        // Cancelling first stops a stale load for a reused view from setting its bitmap after this
        // one.
        cancel(imageView)
        val job = scope.launch {
            val bitmap = try {
                val result = dataClient.loadThumbnail(
                    ContextThumbnailRequest(
                        source = model.item.source,
                        runtime = runtime,
                        itemId = model.item.id,
                        thumbnail = metadata,
                    ),
                )
                // Any result other than Success gives null bytes, so no bitmap is set.
                val bytes = (result as? ContextThumbnailResult.Success)?.bytes
                bytes?.let {
                    // Decode thumbnails off the UI thread before assigning the final bitmap.
                    withContext(Dispatchers.Default) {
                        decodeThumbnail(it)
                    }
                }
            } catch (error: CancellationException) {
                // Cancellation is rethrown so the coroutine really stops instead of being treated
                // as a failed load.
                throw error
            } catch (error: Exception) {
                // Other failures become null, and the view keeps whatever image it already shows.
                null
            }
            // The view may have been rebound while loading; a missing or non-String tag is passed
            // on as an empty string.
            if (bitmap != null && model.acceptsThumbnail((imageView.tag as? String).orEmpty())) {
                imageView.setImageBitmap(bitmap)
            }
        }
        jobs[imageView] = job
        job.invokeOnCompletion {
            // A replacement load may have registered before async cleanup runs.
            if (jobs[imageView] === job) {
                jobs.remove(imageView)
            }
        }
    }

    fun cancel(imageView: ImageView) {
        jobs.remove(imageView)?.cancel()
    }

    fun clear() {
        jobs.values.forEach { it.cancel() }
        jobs.clear()
    }

    /**
     * Example: a 1000x600 image needs 1000/2=500 and then 1000/4=250, so sampleSize becomes 4 and
     * the decoded bitmap is about 250x150.
     */
    private fun decodeThumbnail(bytes: ByteArray): Bitmap? {
        if (bytes.size > MAX_COMPRESSED_BYTES) {
            return null
        }
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // With inJustDecodeBounds set, this call fills only outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        // Non-positive bounds mean the bytes could not be read as an image.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null
        }
        var sampleSize = 1
        while (
            bounds.outWidth / sampleSize > MAX_EDGE_PIXELS ||
            bounds.outHeight / sampleSize > MAX_EDGE_PIXELS
        ) {
            // Prefer decoder sampling over producing an oversized bitmap and scaling afterward.
            sampleSize *= 2
        }
        return BitmapFactory.decodeByteArray(
            bytes,
            0,
            bytes.size,
            BitmapFactory.Options().apply { inSampleSize = sampleSize },
        )
    }

    private companion object {
        /**
         * 5 MiB, which is 5,242,880 bytes.
         */
        const val MAX_COMPRESSED_BYTES: Int = 5 * 1024 * 1024
        const val MAX_EDGE_PIXELS: Int = 256
    }
}
