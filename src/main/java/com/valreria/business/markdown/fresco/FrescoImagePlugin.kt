/*
 * Renders markdown images through Fresco. FrescoImagePluginDelegate uses only customImgHandler
 * from its arguments and builds a FrescoImagePlugin. That plugin installs a
 * FrescoAsyncDrawableLoader and turns every Image node into an AsyncDrawableSpan that holds a
 * MarkdownFrescoDrawable. When text is set, the scheduler attaches those drawables, and that makes
 * the loader fetch each image. The fetched bitmap is copied and posted to the main thread, where
 * finish closes the data source and hands the drawable its result. The requests map, which ties
 * each drawable to its open data source, is the state that load, finish and cancel share.
 */
package com.valreria.business.markdown.fresco

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.Spanned
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequest
import com.valreria.business.markdown.api.extplugin.image.IImagePluginDelegate
import com.valreria.business.markdown.api.view.MarkdownAsyncDrawable
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.MarkwonSpansFactory
import io.noties.markwon.image.AsyncDrawable
import io.noties.markwon.image.AsyncDrawableLoader
import io.noties.markwon.image.AsyncDrawableScheduler
import io.noties.markwon.image.AsyncDrawableSpan
import io.noties.markwon.image.ImageProps
import io.noties.markwon.image.ImageSize
import io.noties.markwon.image.ImageSizeResolver
import org.commonmark.node.Image

/** Markdown images loaded through Fresco's image pipeline (Fresco must be initialized). */
class FrescoImagePluginDelegate(private val context: Context) : IImagePluginDelegate {
    /**
     * imgBgColor, corner radius, widths, imageSize and payload are not used; only the url rewriter
     * reaches the plugin.
     */
    override fun getPlugin(
        imgBgColor: Int?,
        imgCornerRadius: Int?,
        maxContentWidth: Int?,
        minImgWidthHeight: Int?,
        imageSize: Rect,
        customImgHandler: ((String) -> String)?,
        payload: Map<String, Any>?
    ): io.noties.markwon.MarkwonPlugin = FrescoImagePlugin(context, customImgHandler)
}

/** An image of a markdown text, loading asynchronously; its result is the loaded bitmap. */
class MarkdownFrescoDrawable(
    destination: String,
    loader: AsyncDrawableLoader,
    sizeResolver: ImageSizeResolver,
    size: ImageSize?
) : AsyncDrawable(destination, loader, sizeResolver, size), MarkdownAsyncDrawable {
    /**
     * The drawable is itself the displayable object, so it returns this.
     */
    override fun asDrawable(): Drawable = this
    /**
     * Satisfies the MarkdownAsyncDrawable member with AsyncDrawable's stored destination.
     */
    override fun getDestination(): String = super.getDestination()
}

/**
 * Shows markdown images as MarkdownFrescoDrawable spans, loads them when the text is set on a text
 * view, and stops loading when the text is replaced. customImgHandler may rewrite an image url.
 */
class FrescoImagePlugin(
    private val context: Context,
    private val customImgHandler: ((String) -> String)?
) : AbstractMarkwonPlugin() {

    override fun configureConfiguration(builder: MarkwonConfiguration.Builder) {
        builder.asyncDrawableLoader(FrescoAsyncDrawableLoader(context, customImgHandler))
    }

    override fun configureSpansFactory(builder: MarkwonSpansFactory.Builder) {
        // The destination is required, so require throws if it is missing; the size may be null,
        // and the link flag defaults to false.
        builder.setFactory(Image::class.java) { configuration, props ->
            AsyncDrawableSpan(
                configuration.theme(),
                MarkdownFrescoDrawable(
                    ImageProps.DESTINATION.require(props),
                    configuration.asyncDrawableLoader(),
                    configuration.imageSizeResolver(),
                    ImageProps.IMAGE_SIZE.get(props)
                ),
                AsyncDrawableSpan.ALIGN_BOTTOM,
                ImageProps.REPLACEMENT_TEXT_IS_LINK.get(props, false)
            )
        }
    }

    override fun beforeSetText(textView: TextView, markdown: Spanned) {
        // Detaches the drawables of the text being replaced from the view before the new text goes
        // in.
        AsyncDrawableScheduler.unschedule(textView)
    }

    override fun afterSetText(textView: TextView) {
        // Attaches the new text's drawables to the view, which is what starts their loads through
        // this loader.
        AsyncDrawableScheduler.schedule(textView)
    }
}

class FrescoAsyncDrawableLoader(
    private val context: Context,
    private val customImgHandler: ((String) -> String)?
) : AsyncDrawableLoader() {
    /**
     * Results are posted here so that finish and the drawable's result are always handled on the
     * main thread.
     */
    private val main = Handler(Looper.getMainLooper())
    /**
     * Maps each loading drawable to its open data source and is guarded by its own lock; an entry
     * exists only from load until finish or cancel removes it.
     */
    private val requests = HashMap<AsyncDrawable, DataSource<CloseableReference<CloseableImage>>>()

    override fun load(drawable: AsyncDrawable) {
        // The handler's rewritten url is used when a handler is set, and the raw destination
        // otherwise.
        val url = customImgHandler?.invoke(drawable.destination) ?: drawable.destination
        val source = Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(url), null)
        // Registered before subscribing, so that even a result delivered at once finds its entry
        // when finish runs.
        synchronized(requests) { requests[drawable] = source }
        source.subscribe(object : BaseBitmapDataSubscriber() {
            // CallerThreadExecutor runs this on whichever thread delivers the result; a null
            // bitmap gives a null copy and then the error drawable.
            override fun onNewResultImpl(bitmap: Bitmap?) {
                // The pipeline recycles its bitmap when the source closes, so a copy is kept.
                val copy = bitmap?.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false)
                main.post { finish(drawable, copy?.let { BitmapDrawable(context.resources, it) }) }
            }

            override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                // A failure also goes through finish with no result, so the error drawable is
                // shown.
                main.post { finish(drawable, null) }
            }
        }, CallerThreadExecutor.getInstance())
    }

    private fun finish(drawable: AsyncDrawable, result: Drawable?) {
        // If the entry is already gone because of cancel or an earlier result, nothing is shown;
        // otherwise the source is closed exactly once here.
        val source = synchronized(requests) { requests.remove(drawable) } ?: return
        source.close()
        // Falls back to the error drawable, and gives up if even that cannot be loaded.
        val shown = result ?: ContextCompat.getDrawable(context, R.drawable.markdown_fresco_md_img_error) ?: return
        // Drawables without bounds get their intrinsic size, e.g. an error drawable of 48 by 48
        // gets bounds 0, 0, 48, 48.
        if (shown.bounds.isEmpty) shown.setBounds(0, 0, shown.intrinsicWidth, shown.intrinsicHeight)
        drawable.result = shown
    }

    override fun cancel(drawable: AsyncDrawable) {
        // Removes and closes the source, so a result posted later finds no entry in finish and is
        // dropped.
        synchronized(requests) { requests.remove(drawable) }?.close()
    }

    /**
     * Shown in the span while the image loads.
     */
    override fun placeholder(drawable: AsyncDrawable): Drawable? =
        ContextCompat.getDrawable(context, R.drawable.markdown_fresco_flow_md_img_placeholder)
}
