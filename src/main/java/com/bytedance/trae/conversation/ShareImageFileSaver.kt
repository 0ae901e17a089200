/*
 * Writes a bitmap as a PNG into the app cache under a timestamped name, after clearing older share
 * images. Returns null if any step throws.
 */
package com.bytedance.trae.conversation

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

internal fun ConversationActivity.saveShareImage(bitmap: Bitmap): File? {
    return runCatching {
        cleanOldShareImages()
        val file = File(cacheDir, "share_image_${System.currentTimeMillis()}.png")
        FileOutputStream(file).use { out ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        }
        file
    }.getOrNull()
}
