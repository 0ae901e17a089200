/*
 * Saves a bitmap as a full-quality PNG into shared gallery storage and reports success as a
 * Boolean instead of throwing. On Android Q and newer it inserts a pending MediaStore row under
 * Pictures/Trae, streams the PNG into it, then clears the pending flag. Older versions write a
 * plain file into a DCIM camera folder and ask the media scanner to index it. Both paths delete
 * what they created when writing fails. needsLegacyWritePermission lets callers learn beforehand
 * whether the pre-Q path lacks its storage grant, since the save methods do not request it.
 */
package com.bytedance.trae.conversation.chat.share

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import java.io.File
import java.io.IOException

object ShareGalleryUtils {
    private const val LEGACY_ALBUM_FALLBACK_DIR = "Trae"

    /**
     * True only on Pie or older when WRITE_EXTERNAL_STORAGE is not granted; on Q and newer it is
     * always false.
     */
    fun needsLegacyWritePermission(context: Context): Boolean =
        Build.VERSION.SDK_INT <= Build.VERSION_CODES.P &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            ) != PackageManager.PERMISSION_GRANTED

    /**
     * The default name embeds the current epoch milliseconds; on the legacy path a file with the
     * same name in the target folder is overwritten.
     */
    fun saveBitmapToGallery(
        context: Context,
        bitmap: Bitmap,
        displayName: String = "trae_share_${System.currentTimeMillis()}.png",
    ): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveBitmapViaMediaStore(context, bitmap, displayName)
        } else {
            saveBitmapLegacy(context, bitmap, displayName)
        }

    private fun saveBitmapViaMediaStore(context: Context, bitmap: Bitmap, displayName: String): Boolean {
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            put(MediaStore.Images.Media.RELATIVE_PATH, "${Environment.DIRECTORY_PICTURES}/Trae")
            // IS_PENDING set to 1 keeps the new row hidden from other apps until the write
            // finishes and the flag is reset below.
            put(MediaStore.Images.Media.IS_PENDING, 1)
        }
        // A SecurityException from insert ends in the same false result as a null Uri.
        val uri = try {
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        } catch (_: SecurityException) {
            null
        }
        if (uri == null) {
            return false
        }

        try {
            // use closes the stream even when an exception is thrown; a null stream or a failed
            // compress becomes an IOException so both reach the cleanup below.
            resolver.openOutputStream(uri).use { stream ->
                if (stream == null) {
                    throw IOException("Failed to open MediaStore output stream")
                }
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
                    throw IOException("Failed to compress bitmap")
                }
            }
            // Clearing first makes the update change only IS_PENDING, which publishes the finished
            // image.
            values.clear()
            values.put(MediaStore.Images.Media.IS_PENDING, 0)
            resolver.update(uri, values, null, null)
        } catch (_: IOException) {
            // Removes the pending row so a failed save leaves no empty gallery entry.
            deleteQuietly(resolver, uri)
            return false
        } catch (_: SecurityException) {
            deleteQuietly(resolver, uri)
            return false
        }

        return true
    }

    private fun deleteQuietly(resolver: android.content.ContentResolver, uri: Uri) {
        try {
            resolver.delete(uri, null, null)
        } catch (_: Throwable) {
            // Cleanup is best-effort after a failed save.
        }
    }

    private fun saveBitmapLegacy(context: Context, bitmap: Bitmap, displayName: String): Boolean {
        val targetDir = getLegacyGalleryDir()
        // A directory that neither exists nor can be created ends the save with false before any
        // file is opened.
        if (!targetDir.exists() && !targetDir.mkdirs()) {
            return false
        }

        val targetFile = File(targetDir, displayName)
        try {
            targetFile.outputStream().use { stream ->
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
                    throw IOException("Failed to compress bitmap")
                }
            }
            // Scanning starts only after the stream is closed, so the scanner sees the complete
            // PNG.
            scanLegacyGalleryFile(context, targetFile)
            return true
        } catch (_: IOException) {
            // Deletes the partial or empty file left by a failed write.
            targetFile.delete()
            return false
        } catch (_: SecurityException) {
            targetFile.delete()
            return false
        }
    }

    /**
     * Prefers the first existing folder among DCIM/Camera, DCIM/100MEDIA and DCIM/100ANDRO, then
     * tries to create DCIM/Camera, and only then falls back to a Trae folder at the storage root,
     * which saveBitmapLegacy creates if missing.
     */
    private fun getLegacyGalleryDir(): File {
        val dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        val existingGalleryDir = listOf(
            File(dcimDir, "Camera"),
            File(dcimDir, "100MEDIA"),
            File(dcimDir, "100ANDRO"),
        ).firstOrNull { it.exists() && it.isDirectory }
        if (existingGalleryDir != null) {
            return existingGalleryDir
        }

        val cameraDir = File(dcimDir, "Camera")
        // mkdirs returns false when the folder already exists, so exists() still accepts a folder
        // created in the meantime.
        if (cameraDir.mkdirs() || cameraDir.exists()) {
            return cameraDir
        }

        return File(Environment.getExternalStorageDirectory(), LEGACY_ALBUM_FALLBACK_DIR)
    }

    private fun scanLegacyGalleryFile(context: Context, file: File) {
        // The application context is used so the asynchronous scan callback keeps no reference to
        // the caller's context.
        val appContext = context.applicationContext
        MediaScannerConnection.scanFile(
            appContext,
            arrayOf(file.absolutePath),
            null,
        ) { _, _ ->
            notifyLegacyMediaScanner(appContext, file)
        }
        // The broadcast is sent right away and again from the scan callback once scanning reports
        // completion.
        notifyLegacyMediaScanner(appContext, file)
    }

    /**
     * Any failure to send is swallowed, so the save result stays true once the file is written.
     */
    private fun notifyLegacyMediaScanner(context: Context, file: File) {
        try {
            context.sendBroadcast(
                Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)),
            )
        } catch (_: Throwable) {
            // Scanner refresh is best-effort after the file has been written.
        }
    }
}
