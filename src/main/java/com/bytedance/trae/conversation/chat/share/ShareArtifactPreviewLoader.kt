/*
 * Loads up to eight preview bitmaps from URL strings through the Fresco image pipeline and returns
 * them keyed by the caller's ids. load starts one coroutine per entry, and a semaphore lets four
 * fetches run at once. Each fetch goes through loadPreview, which turns Fresco's subscriber
 * callbacks into a suspend call with a five-second timeout. copyConstrained redraws each decoded
 * image into a new ARGB_8888 bitmap, so the pipeline reference can be closed right away. load then
 * keeps bitmaps in entry order until a 12 MiB total budget runs out and recycles the rest.
 */
package com.bytedance.trae.conversation.chat.share

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.image.CloseableBitmap
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequestBuilder
import kotlin.coroutines.resume
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withTimeoutOrNull

internal object ShareArtifactPreviewLoader {
    const val MAX_PREVIEW_COUNT = 8

    private const val MAX_CONCURRENT_LOADS = 4
    private const val LOAD_TIMEOUT_MS = 5_000L
    /**
     * Caps one bitmap at 4 MiB; at 4 bytes per pixel that is 1,048,576 pixels, for example
     * 1024x1024.
     */
    private const val MAX_BITMAP_BYTES = 4L * 1024L * 1024L
    private const val MAX_TOTAL_BITMAP_BYTES = 12L * 1024L * 1024L
    private const val BYTES_PER_PIXEL = 4L

    suspend fun load(
        context: Context,
        urls: Map<String, String>,
        maxWidthPx: Int,
        maxHeightPx: Int,
    ): Map<String, Bitmap> {
        // Empty input or a non-positive bound returns an empty map before any fetch starts.
        if (urls.isEmpty() || maxWidthPx <= 0 || maxHeightPx <= 0) {
            return emptyMap()
        }
        val applicationContext = context.applicationContext
        val semaphore = Semaphore(MAX_CONCURRENT_LOADS)
        val candidates =
            coroutineScope {
                // take follows the map's iteration order, so entries past the eighth are never
                // fetched. Loads that fail or time out give null, and filterNotNull drops them.
                val jobs =
                    urls.entries.take(MAX_PREVIEW_COUNT).map { (id, url) ->
                        async {
                            semaphore.withPermit {
                                loadPreview(
                                    context = applicationContext,
                                    url = url,
                                    maxWidthPx = maxWidthPx,
                                    maxHeightPx = maxHeightPx,
                                )?.let { bitmap -> id to bitmap }
                            }
                        }
                    }
                jobs.awaitAll().filterNotNull()
            }
        var remainingBytes = MAX_TOTAL_BITMAP_BYTES
        // Bitmaps over the per-image limit or the remaining total budget are recycled and dropped.
        val previews =
            buildMap {
                // The budget is spent greedily in entry order. For example, with five 3 MiB
                // bitmaps the first four use up all 12 MiB, and the fifth is recycled. A smaller
                // bitmap later on is still kept if it fits in what remains.
                candidates.forEach { (id, bitmap) ->
                    val allocationBytes = bitmap.allocationByteCount.toLong()
                    if (allocationBytes > remainingBytes || allocationBytes > MAX_BITMAP_BYTES) {
                        bitmap.recycle()
                    } else {
                        put(id, bitmap)
                        remainingBytes -= allocationBytes
                    }
                }
            }
        return previews
    }

    private suspend fun loadPreview(
        context: Context,
        url: String,
        maxWidthPx: Int,
        maxHeightPx: Int,
    ): Bitmap? = withTimeoutOrNull(LOAD_TIMEOUT_MS) {
        suspendCancellableCoroutine<Bitmap?> { continuation ->
            val request =
                ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .setResizeOptions(ResizeOptions(maxWidthPx, maxHeightPx))
                    .build()
            val source =
                Fresco.getImagePipeline().fetchDecodedImage(
                    request,
                    context,
                )
            // Any cancellation, including the timeout from withTimeoutOrNull, closes the data
            // source so the fetch is abandoned.
            continuation.invokeOnCancellation { source.close() }
            fun complete(bitmap: Bitmap?) {
                // Once the coroutine is no longer active, nothing would receive the copy, so it is
                // recycled here. The source is closed on both paths.
                if (continuation.isActive) {
                    continuation.resume(bitmap)
                } else {
                    bitmap?.recycle()
                }
                source.close()
            }
            source.subscribe(
                object : BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                    override fun onNewResultImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                        // Intermediate results are ignored, and only the finished result completes
                        // the call.
                        if (!dataSource.isFinished) return
                        val reference = dataSource.result
                        if (reference == null) {
                            complete(null)
                            return
                        }
                        try {
                            val image = reference.get()
                            // Images that are not CloseableBitmap give null. The copy is made
                            // before the finally block closes the reference, because the
                            // underlying bitmap belongs to the pipeline.
                            complete((image as? CloseableBitmap)?.underlyingBitmap?.copyConstrained(maxWidthPx, maxHeightPx))
                        } finally {
                            CloseableReference.closeSafely(reference)
                        }
                    }

                    override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                        complete(null)
                    }
                },
                CallerThreadExecutor.getInstance(),
            )
        }
    }

    private fun Bitmap.copyConstrained(
        maxWidthPx: Int,
        maxHeightPx: Int,
    ): Bitmap? {
        if (isRecycled || width <= 0 || height <= 0) return null
        // Including 1f means images are only ever shrunk. For example, a 2000x1000 bitmap with
        // 500x500 bounds gets scale min(0.25, 0.5, 1) = 0.25, which gives 500x250.
        val scale =
            minOf(
                maxWidthPx / width.toFloat(),
                maxHeightPx / height.toFloat(),
                1f,
            )
        val targetWidth = (width * scale).roundToInt().coerceAtLeast(1)
        val targetHeight = (height * scale).roundToInt().coerceAtLeast(1)
        // This checks the target size against the per-image limit before allocating, so an
        // oversized copy is never created.
        if (targetWidth.toLong() * targetHeight * BYTES_PER_PIXEL > MAX_BITMAP_BYTES) return null
        val scaled = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888)
        // A null source rect draws the whole bitmap stretched into the target rect. The filter
        // flag smooths the downscaling.
        Canvas(scaled).drawBitmap(
            this,
            null,
            Rect(0, 0, targetWidth, targetHeight),
            Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG),
        )
        return scaled
    }
}
