/*
 * Copies a file named by a URI into the device's pictures collection on the IO dispatcher. The
 * outcome is reported as a result value rather than thrown.
 */
package com.bytedance.trae.kmp.host

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Copies a local file into the shared Pictures collection (before Android 10, into the public
 * Pictures folder, which needs the storage permission).
 */
class AndroidKmpMediaLibraryHandler(
    private val context: Context,
    private val topFragmentActivity: () -> FragmentActivity?,
) : KmpMediaLibraryHandler {
    override suspend fun saveLocalFile(
        localUri: String?,
        displayName: String?,
        mimeType: String?,
    ): KmpMediaLibrarySaveResult = withContext(Dispatchers.IO) {
        // A null or blank URI fails straight away without opening any stream.
        if (localUri.isNullOrBlank()) return@withContext KmpMediaLibrarySaveResult(false, "No file to save")
        // Any exception inside, including the error() calls below, becomes a failed result that
        // carries the exception's message.
        runCatching {
            val source = Uri.parse(localUri)
            val name = displayName?.takeIf { it.isNotBlank() } ?: source.lastPathSegment ?: "image"
            val type = mimeType ?: "image/*"
            val input = context.contentResolver.openInputStream(source) ?: error("Cannot read $localUri")
            // use closes the input stream after either branch finishes or throws.
            input.use {
                // On Android 10 and later, the file goes through MediaStore, with RELATIVE_PATH
                // placing it under Pictures.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val values = ContentValues().apply {
                        put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                        put(MediaStore.MediaColumns.MIME_TYPE, type)
                        put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                    }
                    val resolver = context.contentResolver
                    val item = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                        ?: error("MediaStore refused the file")
                    // The copy only starts once MediaStore has returned a row URI. If no output
                    // stream can be opened, the call fails.
                    resolver.openOutputStream(item)?.use { output -> it.copyTo(output) } ?: error("Cannot write $item")
                } else {
                    // Older devices write directly into the public Pictures folder. An existing
                    // file with the same name is overwritten.
                    val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    dir.mkdirs()
                    File(dir, name).outputStream().use { output -> it.copyTo(output) }
                }
            }
            KmpMediaLibrarySaveResult(isSuccess = true)
        }.getOrElse { error -> KmpMediaLibrarySaveResult(isSuccess = false, errorMessage = error.message) }
    }
}
