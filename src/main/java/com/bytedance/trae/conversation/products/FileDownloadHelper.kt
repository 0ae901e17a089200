package com.bytedance.trae.conversation.products

import android.content.Context
import android.os.Environment
import com.bytedance.trae.conversation.fileupload.decodeContent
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

    /**
     * Downloads [fileUrl] (an artifact of [chatSessionId] at [path]) into Downloads under the
     * path's file name, decoded first when [needDecode], with its modification time set to
     * [createdTime] when known; answers [onResult] on the main thread like [copyCachedFileAndLoading].
     */
    fun saveFileAndLoading(
        context: Context,
        fileUrl: String,
        chatSessionId: String,
        path: String,
        scope: CoroutineScope,
        onResult: (Int, String, Long) -> Unit,
        needDecode: Boolean,
        createdTime: Long,
    ) {
        scope.launch {
            val saved = withContext(Dispatchers.IO) {
                runCatching {
                    val bytes = requireNotNull(downloadArtifactFile(fileUrl)) { "download failed" }
                    val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    dir.mkdirs()
                    val target = File(dir, path.substringAfterLast('/'))
                    target.writeBytes(if (needDecode) decodeContent(bytes) else bytes)
                    if (createdTime > 0) target.setLastModified(createdTime)
                    target
                }.onFailure { FLogger.e(TAG, "download failed for $chatSessionId: ${it.message}", it) }
                    .getOrNull()
            }
            if (saved != null) onResult(0, saved.absolutePath, saved.length()) else onResult(-1, "", 0L)
        }
    }

    private companion object {
        const val TAG = "FileDownloadHelper"
    }
}
