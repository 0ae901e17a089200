package com.bytedance.trae.conversation.products

import android.os.Environment
import androidx.fragment.app.FragmentActivity
import com.bytedance.trae.utils.logger.FLogger
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Saves a file the app already holds into the device's Downloads folder. */
class FileDownloadHelper {
    /**
     * Copies [source] to Downloads as [fileName] with its modification time set to
     * [modifiedAtMillis], then answers [onResult] on the main thread with 0, the saved path and
     * its size, or -1, "" and 0 when the copy failed.
     */
    fun copyCachedFileAndLoading(
        activity: FragmentActivity,
        source: File,
        conversationId: String,
        fileName: String,
        scope: CoroutineScope,
        onResult: (Int, String, Long) -> Unit,
        modifiedAtMillis: Long,
    ) {
        scope.launch {
            val saved = withContext(Dispatchers.IO) {
                runCatching {
                    val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    dir.mkdirs()
                    val target = source.copyTo(File(dir, fileName), overwrite = true)
                    target.setLastModified(modifiedAtMillis)
                    target
                }.onFailure { FLogger.e(TAG, "copy failed for $conversationId: ${it.message}", it) }
                    .getOrNull()
            }
            if (saved != null) onResult(0, saved.absolutePath, saved.length()) else onResult(-1, "", 0L)
        }
    }

    private companion object {
        const val TAG = "FileDownloadHelper"
    }
}
