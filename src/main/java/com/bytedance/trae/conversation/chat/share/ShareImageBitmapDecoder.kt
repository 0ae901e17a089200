/*
 * Decodes an image file into an ARGB_8888 bitmap that stays within a byte budget, while keeping
 * both sides at least a target size where the budget allows. decode first reads only the image
 * bounds, then picks a power-of-two sample size with calculateInSampleSize. It rejects the file if
 * the estimated size still exceeds the budget, and checks the real allocation again after
 * decoding. Size estimates assume four bytes per pixel and round sampled dimensions up.
 */
package com.bytedance.trae.conversation.chat.share

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

object ShareImageBitmapDecoder {
    /**
     * Exposed as plain static fields for Java callers; 4 MiB is 4,194,304 bytes and 24 MiB is
     * 25,165,824 bytes.
     */
    @JvmField
    val MAX_BITMAP_COUNT = 50

    @JvmField
    val MAX_BITMAP_BYTES = 4L * 1024L * 1024L

    @JvmField
    val MAX_TOTAL_BITMAP_BYTES = 24L * 1024L * 1024L

    /**
     * Matches the ARGB_8888 config requested in decode.
     */
    private const val BYTES_PER_PIXEL = 4L

    fun decode(file: File, targetSizePx: Int, maxDecodedBytes: Long): Bitmap? {
        // A budget smaller than one pixel's bytes cannot fit any bitmap, so null is returned
        // early.
        if (!file.isFile || targetSizePx <= 0 || maxDecodedBytes < BYTES_PER_PIXEL) {
            return null
        }

        val bounds = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        // With inJustDecodeBounds only the header is read and no pixels are allocated;
        // non-positive sizes mean the file could not be parsed.
        BitmapFactory.decodeFile(file.absolutePath, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null
        }
        val sampleSize = calculateInSampleSize(bounds.outWidth, bounds.outHeight, targetSizePx, maxDecodedBytes)
        // Checks the estimate before any pixel memory is allocated.
        if (estimatedDecodedBytes(bounds.outWidth, bounds.outHeight, sampleSize) > maxDecodedBytes) {
            return null
        }

        val bitmap = BitmapFactory.decodeFile(
            file.absolutePath,
            BitmapFactory.Options().apply {
                inSampleSize = sampleSize
                inPreferredConfig = Bitmap.Config.ARGB_8888
            },
        ) ?: return null
        // The decoder's real allocation can differ from the estimate, so the budget is enforced
        // again and an oversized bitmap is recycled.
        if (bitmap.allocationByteCount > maxDecodedBytes) {
            bitmap.recycle()
            return null
        }
        return bitmap
    }

    /**
     * Doubles the sample size while the image is over budget or the next size still covers the
     * target on both sides. Example: 4000x3000, target 1000, budget 4 MiB: at 1 it is over budget,
     * so 2; at 2 it needs 12,000,000 bytes, so 4; at 4 it needs 3,000,000 bytes and 8 would give
     * 500x375, so the result is 4.
     */
    internal fun calculateInSampleSize(
        width: Int,
        height: Int,
        targetSizePx: Int,
        maxDecodedBytes: Long,
    ): Int {
        if (width <= 0 || height <= 0 || targetSizePx <= 0) return 1
        val maxBytes = maxDecodedBytes.coerceAtLeast(BYTES_PER_PIXEL)
        var sampleSize = 1
        val maxDimension = maxOf(width, height)
        // Once sampleSize reaches the longer side the sampled image is 1x1, so the loop ends
        // there.
        while (sampleSize < maxDimension) {
            val nextSampleSize = sampleSize * 2
            // Stops if doubling overflows Int.
            if (nextSampleSize <= 0) break
            // Stop once the current size fits and halving again would drop below the target.
            val bytesWithinLimit = estimatedDecodedBytes(width, height, sampleSize) <= maxBytes
            val nextDimensionsCoverTarget = decodedDimension(width, nextSampleSize) >= targetSizePx &&
                decodedDimension(height, nextSampleSize) >= targetSizePx
            if (!bytesWithinLimit || nextDimensionsCoverTarget) {
                sampleSize = nextSampleSize
            } else {
                break
            }
        }
        return sampleSize
    }

    internal fun estimatedDecodedBytes(width: Int, height: Int, sampleSize: Int): Long {
        if (width <= 0 || height <= 0 || sampleSize <= 0) return 0L
        val sampledWidth = decodedDimension(width, sampleSize).toLong()
        val sampledHeight = decodedDimension(height, sampleSize).toLong()
        val pixels = sampledWidth * sampledHeight
        // Saturates instead of overflowing, since two Int sides multiplied and then times four can
        // exceed Long.
        return if (pixels > Long.MAX_VALUE / BYTES_PER_PIXEL) Long.MAX_VALUE else pixels * BYTES_PER_PIXEL
    }

    /**
     * Ceiling division with a minimum of 1: 3000 at 8 gives 375, 3001 at 8 gives 376.
     */
    private fun decodedDimension(dimension: Int, sampleSize: Int): Int =
        ((dimension.toLong() + sampleSize - 1L) / sampleSize)
            .coerceAtLeast(1L)
            .toInt()
}
