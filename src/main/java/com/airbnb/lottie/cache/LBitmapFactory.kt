/*
 * Pre-renders a LottieDrawable onto pooled bitmaps for later display. draw takes a bitmap from
 * LBitmapCache, clears it, and paints the host's background and then the drawable, applying
 * scroll, padding, crop and image matrix. The result is appended to a per-drawable queue keyed by
 * hashCode. first hands out the oldest ready bitmap, and recycle discards the queue.
 */
package com.airbnb.lottie.cache

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.util.DisplayMetrics
import android.util.Log

import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.opt.OptConfig

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue

object LBitmapFactory {

    private val readyQueue = ConcurrentHashMap<Int, LinkedBlockingQueue<Bitmap>>()

    /**
     * Returns null both when no queue exists and when the queue is empty. Each returned bitmap is
     * removed from the queue.
     */
    fun first(lottieDrawable: LottieDrawable): Bitmap? {
        val queue = readyQueue[lottieDrawable.hashCode()] ?: return null
        synchronized(queue) {
            return queue.poll()
        }
    }

    fun recycle(lottieDrawable: LottieDrawable) {
        // Any bitmaps still queued are dropped with the queue. A later draw starts a fresh one.
        readyQueue.remove(lottieDrawable.hashCode())
    }

    fun draw(lottieDrawable: LottieDrawable, metrics: DisplayMetrics): Boolean {

        // When this returns null, draw returns false and queues nothing.
        val raw = LBitmapCache.acquire(lottieDrawable, Bitmap.Config.ARGB_8888, metrics)

        val hashCode = lottieDrawable.hashCode()
        if (readyQueue[hashCode] == null) {
            readyQueue[hashCode] = LinkedBlockingQueue<Bitmap>()
        }

        if (raw != null) {
            lottieDrawable.host?.apply {
                try{
                    val canvas = Canvas(raw)
                    // Wipes whatever a reused bitmap held before.
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR)
                    val bg = background
                    if (bg != null) {
                        bg.setBounds(0, 0, raw.width, raw.height)
                        // The OR is zero only when both scroll values are zero. For example, 0 or
                        // 5 = 5, which takes the translate path.
                        if ((scrollX or scrollY) == 0) {
                            bg.draw(canvas)
                        } else {
                            canvas.translate(scrollX.toFloat(), scrollY.toFloat())
                            bg.draw(canvas)
                            canvas.translate((-scrollX).toFloat(), (-scrollY).toFloat())
                        }
                    }
                    val imageMatrix = imageMatrix
                    // With no matrix and no top or left padding, the drawable is drawn directly,
                    // without save or restore.
                    if (imageMatrix == null && paddingTop == 0 && paddingLeft == 0) {
                        lottieDrawable.drawNewVersion(canvas)
                    } else {
                        val saveCount = canvas.saveCount
                        canvas.save()
                        // Example: a 100x50 host with padding 10 on every side and no scroll clips
                        // to (10, 10, 90, 40).
                        if (cropToPadding) {
                            val scrollX = scrollX
                            val scrollY = this.scrollY
                            canvas.clipRect(
                                scrollX + paddingLeft,
                                scrollY + paddingTop,
                                scrollX + right - left - paddingRight,
                                scrollY + bottom - top - paddingBottom
                            )
                        }
                        canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
                        if (imageMatrix != null) {
                            canvas.concat(imageMatrix)
                        }
                        lottieDrawable.drawNewVersion(canvas)
                        // Restoring the count drops the clip, translation and matrix together.
                        canvas.restoreToCount(saveCount)
                    }
                    // A throw above skips this step, so partly drawn bitmaps are never queued.
                    readyQueue[hashCode]?.apply {
                        synchronized(this) {
                            add(raw)
                        }
                    }
                } catch (e: Exception) {
                    if (OptConfig.DEBUG) {
                        Log.e("LOTTIE", "LBitmapFactory draw error", e)
                    }
                }
            }
            // Reached whenever a bitmap was acquired, even if the host was null or drawing threw.
            OptConfig.traceAsyncDrawBitmap(lottieDrawable)
            return true
        }
        return false
    }
}
