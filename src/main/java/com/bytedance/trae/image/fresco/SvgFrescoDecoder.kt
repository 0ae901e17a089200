/*
 * Connects AndroidSVG to Fresco. A decoded SVG is wrapped as a CloseableSvgImage, and
 * SvgDrawableFactory turns that image into a PictureDrawable when it is shown. The two work as a
 * pair: the factory supports only the image type defined here.
 */
package com.bytedance.trae.image.fresco

import android.graphics.drawable.Drawable
import android.graphics.drawable.PictureDrawable
import com.caverock.androidsvg.SVG
import com.facebook.imagepipeline.drawable.DrawableFactory
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.image.DefaultCloseableImage
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.image.ImageInfoImpl
import com.facebook.imagepipeline.image.ImmutableQualityInfo
import com.facebook.imagepipeline.image.QualityInfo

/** SVG images in Fresco's pipeline: the decoded document and the drawable that shows it. */
class SvgFrescoDecoder {
    /** A decoded SVG document held by the pipeline. */
    class CloseableSvgImage(val svg: SVG) : DefaultCloseableImage() {
        /**
         * Only records whether close was called; the SVG stays referenced.
         */
        private var closed = false

        /**
         * Reports 0 bytes, so the pipeline counts no memory for the decoded document.
         */
        override fun getSizeInBytes(): Int = 0

        override fun close() {
            closed = true
        }

        override fun isClosed(): Boolean = closed

        /**
         * Truncates the float width, so 24.7 gives 24; a negative width becomes 0.
         */
        override fun getWidth(): Int = svg.documentWidth.toInt().coerceAtLeast(0)

        override fun getHeight(): Int = svg.documentHeight.toInt().coerceAtLeast(0)

        /**
         * Always reports full quality, since a vector image has no partial quality.
         */
        override fun getQualityInfo(): QualityInfo = ImmutableQualityInfo.FULL_QUALITY

        /**
         * Built from the getters above, so width and height carry the same truncation and the
         * floor at 0.
         */
        override fun getImageInfo(): ImageInfo = ImageInfoImpl(width, height, sizeInBytes, qualityInfo, extras)
    }

    /** Draws an SVG image as a picture; any other image gets no drawable. */
    class SvgDrawableFactory : DrawableFactory {
        /**
         * Only images of this class are claimed; all others go to the pipeline's other factories.
         */
        override fun supportsImageType(image: CloseableImage): Boolean = image is CloseableSvgImage

        /**
         * Renders the whole document to a Picture each time a drawable is made; any other image
         * type gives null.
         */
        override fun createDrawable(image: CloseableImage): Drawable? =
            (image as? CloseableSvgImage)?.let { PictureDrawable(it.svg.renderToPicture()) }
    }
}
