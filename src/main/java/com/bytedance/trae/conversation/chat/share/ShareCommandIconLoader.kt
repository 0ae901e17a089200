/*
 * Fetches command tag icons by URL through the Fresco image pipeline and returns them as square
 * bitmaps of the command tag icon size. load removes duplicate URLs, caps the list and runs
 * loadIcon for each URL in parallel under a shared semaphore. loadIcon turns the pipeline's
 * callback subscription into a suspending call with a timeout. Each final result is copied by
 * toOwnedBitmap before its pipeline reference is closed. URLs that fail, time out or cannot be
 * converted are left out of the returned map.
 */
package com.bytedance.trae.conversation.chat.share

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import androidx.core.graphics.drawable.toBitmap
import com.bytedance.trae.conversation.R
import com.bytedance.trae.image.fresco.SvgFrescoDecoder
import com.facebook.common.executors.UiThreadImmediateExecutorService
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.image.CloseableBitmap
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequestBuilder
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withTimeoutOrNull

internal object ShareCommandIconLoader {

    private const val MAX_ICON_COUNT = 50
    private const val MAX_CONCURRENT_LOADS = 4
    private const val LOAD_TIMEOUT_MS = 5_000L
    private val SVG_DRAWABLE_FACTORY = SvgFrescoDecoder.SvgDrawableFactory()

    suspend fun load(context: Context, urls: List<String>): Map<String, Bitmap> {
        if (urls.isEmpty()) return emptyMap()
        val appContext = context.applicationContext
        // Every icon is drawn at this one pixel size, so all bitmaps in the result are square and
        // the same size.
        val size = context.resources.getDimensionPixelSize(R.dimen.trae_input_context_command_tag_icon_size)
        // Each load call gets its own semaphore, so the limit of four concurrent fetches holds
        // within a call, not across calls.
        val semaphore = Semaphore(MAX_CONCURRENT_LOADS)
        return coroutineScope {
            // For example, 60 URLs with 5 duplicates become 55 distinct ones; only the first 50 in
            // order of first appearance are fetched, four at a time.
            urls.distinct().take(MAX_ICON_COUNT).map { url ->
                async {
                    semaphore.withPermit {
                        loadIcon(appContext, url, size)?.let { bitmap -> url to bitmap }
                    }
                }
            }.awaitAll().filterNotNull().toMap()
        }
    }

    internal suspend fun loadIcon(
        context: Context,
        url: String,
        iconSize: Int,
    ): Bitmap? = withTimeoutOrNull(LOAD_TIMEOUT_MS) {
        // On timeout this block is cancelled, which runs the invokeOnCancellation handler below,
        // and loadIcon returns null.
        suspendCancellableCoroutine<Bitmap?> { continuation ->
            val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build()
            val dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, context)
            continuation.invokeOnCancellation { dataSource.close() }
            dataSource.subscribe(
                object : BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                    override fun onNewResultImpl(
                        dataSource: DataSource<CloseableReference<CloseableImage>>,
                    ) {
                        // Results delivered before the data source finishes are skipped; only the
                        // final one is converted.
                        if (!dataSource.isFinished) return
                        val imageReference = dataSource.result
                        if (imageReference == null) {
                            complete(continuation, dataSource, null)
                            return
                        }
                        try {
                            complete(continuation, dataSource, toOwnedBitmap(imageReference.get(), iconSize))
                        } finally {
                            // The copy made above no longer depends on this reference, so it is
                            // closed here to release the pipeline's image.
                            CloseableReference.closeSafely(imageReference)
                        }
                    }

                    override fun onFailureImpl(
                        dataSource: DataSource<CloseableReference<CloseableImage>>,
                    ) {
                        complete(continuation, dataSource, null)
                    }
                },
                UiThreadImmediateExecutorService.getInstance(),
            )
        }
    }

    // Resumes only if still active (not cancelled or timed out), then always releases the data source.
    private fun complete(
        continuation: CancellableContinuation<Bitmap?>,
        dataSource: DataSource<CloseableReference<CloseableImage>>,
        bitmap: Bitmap?,
    ) {
        if (continuation.isActive) continuation.resume(bitmap)
        dataSource.close()
    }

    // Copies the decoded image into a new bitmap so it stays valid after the Fresco reference is closed.
    internal fun toOwnedBitmap(image: CloseableImage, iconSize: Int): Bitmap? {
        if (image is CloseableBitmap) {
            val source = image.underlyingBitmap
            if (source != null && !source.isRecycled) {
                // The whole source is stretched into the square destination rectangle, so a source
                // that is not square loses its aspect ratio.
                val output = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888)
                Canvas(output).drawBitmap(
                    source,
                    null,
                    Rect(0, 0, iconSize, iconSize),
                    Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG),
                )
                return output
            }
        }
        // Non-bitmap images and recycled bitmaps fall through to the SVG drawable factory; if no
        // drawable is produced, the result for this URL is null.
        return SVG_DRAWABLE_FACTORY.createDrawable(image)?.toBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888)
    }
}
