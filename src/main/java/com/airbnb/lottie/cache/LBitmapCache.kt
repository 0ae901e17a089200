/*
 * Sizes and creates an offscreen bitmap for a lottie drawable, and adds two extensions: the image
 * view it reports to, and a plain draw of its frame. acquire keeps nothing: every call makes a new
 * bitmap.
 */
package com.airbnb.lottie.cache

import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.DisplayMetrics
import android.widget.ImageView
import com.airbnb.lottie.LottieDrawable

/** Bitmaps that a lottie frame is drawn into off the main thread. */
object LBitmapCache {

    /**
     * A bitmap of the drawable's size (its bounds, else its intrinsic size), or null while it has
     * no size.
     */
    fun acquire(lottieDrawable: LottieDrawable, config: Bitmap.Config, metrics: DisplayMetrics): Bitmap? {
        val bounds = lottieDrawable.bounds
        // Each axis falls back on its own: bounds 300x0 with an intrinsic size of 200x100 gives a
        // 300x100 bitmap.
        val width = if (bounds.width() > 0) bounds.width() else lottieDrawable.intrinsicWidth
        val height = if (bounds.height() > 0) bounds.height() else lottieDrawable.intrinsicHeight
        if (width <= 0 || height <= 0) {
            return null
        }
        return Bitmap.createBitmap(metrics, width, height, config)
    }
}

/** The view the drawable is shown in (its callback), when that is an image view. */
val LottieDrawable.host: ImageView?
    get() = callback as? ImageView

/** Draws the current frame of the drawable. */
fun LottieDrawable.drawNewVersion(canvas: Canvas) {
    draw(canvas)
}
